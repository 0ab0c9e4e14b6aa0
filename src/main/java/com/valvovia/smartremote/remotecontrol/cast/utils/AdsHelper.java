/*
 * Loads and shows the app's interstitial, native and rewarded ads, and keeps the state that links
 * one request to the next. The mutable state sits in static fields of AdsHelper: the cached native
 * ad, the last native load callback, the shown flag and the remote model. The single AdsController
 * reads and writes these fields through delegating accessors. Each load method takes a unit id and
 * an on/off flag from the remote model. When AppState.isPremium is true, the interstitial, native
 * and reward loads take ids from string resources and use the Test* callbacks instead. Load
 * callbacks publish results into AppState.mInterstitialAd and AppState.rewardedAd, and failed
 * remote-id interstitial and native loads fall through to loadCustomInterstitial and
 * loadCustomNative.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AdsHelper {
    /**
     * Cached native ad from the last successful remote-id or resource-id native load. While it is
     * non-null, loadNative hands it back instead of making a request. Ads from loadCustomNative
     * are never stored here.
     */
    private static NativeAd nativeAd;
    /**
     * Callback stored by the most recent loadNative or loadCustomNative call. notifyLoadFailed
     * reports to this one, so a newer call changes where an older request's failure is reported.
     */
    private static AdsController.AdLoadCallback adLoadCallback;
    /**
     * Set to true when a loading-dialog listener shows an interstitial. Set back to false on
     * dismissal, on a failure to show, and on interstitial load failures.
     */
    private static boolean adShown;

    /**
     * The only AdsController, because its constructor is private. Its accessors delegate to the
     * static fields of AdsHelper, so every caller shares one set of ad state.
     */
    public static final AdsController controller = new AdsController();
    /**
     * Number of non-start showInterstitial calls counted in AppState.pendingCount before one tries
     * to show an ad. Starting from 0, calls one to six only increment the count, and the seventh
     * resets it to 0 and shows an ad if one is loaded.
     */
    private static final int maxPendingCount = 6;
    /**
     * Assigned once when AdsHelper is initialized and never reassigned, so this reference stays
     * fixed for the class's lifetime and a model from a later loadModel call is not picked up. It
     * may be null, and every load method checks for that before reading ids.
     */
    private static RemoteModel remoteModel = MyApplication.Companion.loadModel();

    public static final class AdsController {
        // -----------------------------
        // Callbacks Interface
        // -----------------------------
        public interface ActionCallback {
            /**
             * Runs the caller's follow-up step when the interstitial path ends. It runs at once
             * when no ad is shown, or later when the shown ad is dismissed or fails to show. Every
             * caller in these files swallows any exception it throws.
             */
            void onAction();
        }

        public interface AdLoadCallback {
            /**
             * Called when no native ad will be delivered: the id is missing, blank or switched
             * off, or the last request in the fallback chain failed.
             */
            void onAdFailed();
            /**
             * Receives either a freshly loaded ad or, from loadNative, the cached one. A caller
             * may therefore get the same NativeAd object more than once.
             */
            void onNativeAdLoaded(NativeAd nativeAd);
        }

        private AdsController() { }

        /** Starts the ads SDK once, before the first load. */
        public final void initialize(Activity activity) {
            MobileAds.initialize(activity);
        }

        // -----------------------------
        // Interstitial
        // -----------------------------
        public final void loadInterstitial(final Activity activity) {
            // A unit id counts only when it is non-null and not blank, so an id made only of
            // spaces is rejected, and getInterstitialStatus must also be true. When the check
            // fails, the stored interstitial is cleared so showInterstitial will not show an
            // earlier ad.
            if (!AppState.isPremium) {
                RemoteModel remoteModel = AdsHelper.getRemoteModel();
                if (remoteModel != null) {
                    String adInterstitialAdId1 = remoteModel.getAdInterstitialAdId1();
                    if (adInterstitialAdId1 != null && !StringsKt.isBlank(adInterstitialAdId1)) {
                        CharSequence interstitialIdText = remoteModel.getAdInterstitialAdId1();
                        if (interstitialIdText != null && interstitialIdText.length() > 0
                                && remoteModel.getInterstitialStatus()) {
                            // The id is read again through getRemoteModel. Because the field is
                            // fixed, this returns the same model object checked above.
                            AdRequest adRequest = new AdRequest.Builder().build();
                            RemoteModel currentModel = AdsHelper.getRemoteModel();
                            if (currentModel != null) {
                                String interstitialUnitId = currentModel.getAdInterstitialAdId1();
                                if (interstitialUnitId != null) {
                                    // The load is asynchronous. InterstitialLoadCallback stores
                                    // the ad in AppState.mInterstitialAd on success, and on
                                    // failure starts loadCustomInterstitial with this same
                                    // activity.
                                    InterstitialAd.load(
                                            activity,
                                            interstitialUnitId,
                                            adRequest,
                                            new InterstitialLoadCallback(activity)
                                    );
                                }
                            }
                            // Logged and tracked once per request, whatever the request's later
                            // outcome.
                            Log.e("CastRemoteAds", "onAdInterstitialReq : (1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Request");
                            Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Request");
                        } else {
                            AppState.mInterstitialAd = null;
                        }
                    } else {
                        AppState.mInterstitialAd = null;
                    }
                }

                // A null model gives no id to load, so any earlier interstitial is dropped.
                if (remoteModel == null) {
                    AppState.mInterstitialAd = null;
                }
            } else {
                // Premium path: the unit id comes from the interstitial_full_screen string
                // resource and the remote model is not read. TestInterstitialLoadCallback stores
                // the result but does not fall back to a custom id.
                AdRequest adRequest = new AdRequest.Builder().build();
                String interstitialAdId = activity.getResources().getString(R.string.interstitial_full_screen);
                InterstitialAd.load(activity, interstitialAdId, adRequest, new TestInterstitialLoadCallback());
                Log.e("CastRemoteAds", "onAdTestInterstitialReq : (1.0) Remote Control & Cast for Samsung TEST ADS - Interstitial -  - Request");
                Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Interstitial -  - Request");
            }
        }

        /**
         * fromStart skips the pending counter, so an ad is shown whenever one is loaded. Otherwise
         * only a call that finds AppState.pendingCount equal to getMaxPendingCount tries to show
         * one, and that call resets the count even when no ad is ready. When no ad is shown,
         * actionCallback runs before this method returns; when one is shown, it runs later from
         * the content callback.
         */
        public final void showInterstitial(Activity activity, boolean fromStart, final ActionCallback actionCallback) {
            if (fromStart) {
                if (AppState.mInterstitialAd != null) {
                    // The dialog listener shows the ad and sets adShown. The content callback
                    // attached below then reloads after dismissal and runs actionCallback.
                    new DialogHelper(activity)
                            .showAdsLoadingDialog(activity, new InterstitialDialogCallback(activity));

                    // AppState.mInterstitialAd is read again here, so if it is null at this point
                    // the content callback is not attached.
                    InterstitialAd interstitialAd = AppState.mInterstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenCallback(actionCallback, activity)
                        );
                    }
                } else {
                    UiUtils.logDebug("CastRemoteAds", "showInterstitial else....");
                    // No ad is ready, so a new load starts for a later call and the action runs at
                    // once without waiting for that load.
                    loadInterstitial(activity);
                    try {
                        if (actionCallback != null) actionCallback.onAction();
                    } catch (Throwable th) {
                        // errors thrown by the callback are ignored
                    }
                }
            } else {
                // Only an exact match resets the count. For example, a pendingCount of 6 on the
                // seventh call becomes 0 here whether or not an ad is then shown.
                if (AppState.pendingCount == getMaxPendingCount()) {
                    AppState.pendingCount = 0;

                    if (AppState.mInterstitialAd != null) {
                        // Uses FallbackInterstitialDialogCallback and FullScreenRetryCallback.
                        // Their bodies match the pair used on the fromStart path.
                        new DialogHelper(activity)
                                .showAdsLoadingDialog(activity, new FallbackInterstitialDialogCallback(activity));

                        InterstitialAd interstitialAd = AppState.mInterstitialAd;
                        if (interstitialAd != null) {
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenRetryCallback(actionCallback, activity)
                            );
                        }
                    } else {
                        UiUtils.logDebug("CastRemoteAds", "showInterstitial else....");
                        loadInterstitial(activity);
                        try {
                            if (actionCallback != null) actionCallback.onAction();
                        } catch (Throwable th) {
                            // errors thrown by the callback are ignored
                        }
                    }
                } else {
                    Log.e("CastRemoteAds", "showInterstitial: " + AppState.pendingCount);

                    // Below the limit the call only counts: for example, 2 becomes 3, and the
                    // action runs with no ad shown and no new load started.
                    int pendingCount = AppState.pendingCount + 1;
                    AppState.pendingCount = pendingCount;

                    Log.e("CastRemoteAds", "showInterstitial after...: " + pendingCount);

                    try {
                        if (actionCallback != null) actionCallback.onAction();
                    } catch (Throwable th) {
                        // errors thrown by the callback are ignored
                    }
                }
            }
        }

        // -----------------------------
        // Native
        // -----------------------------
        public final void loadNative(
                final Activity activity,
                final AdLoadCallback adLoadCallback
        ) {
            // The callback is stored first so that notifyLoadFailed, reached from
            // TestNativeAdListener, can find it after an asynchronous failure.
            setAdLoadCallback(adLoadCallback);
            if (!AppState.isPremium) {
                RemoteModel remoteModel = AdsHelper.getRemoteModel();
                if (remoteModel != null) {
                    String adNativeAdId1 = remoteModel.getAdNativeAdId1();
                    boolean isValid = false;
                    // Same id rule as for interstitials: non-null, not blank, and getNativeStatus
                    // true. If any of these fails, the callback gets onAdFailed.
                    if (adNativeAdId1 != null && !StringsKt.isBlank(adNativeAdId1)) {
                        CharSequence nativeIdText = remoteModel.getAdNativeAdId1();
                        isValid = nativeIdText != null && nativeIdText.length() > 0
                                && remoteModel.getNativeStatus();
                    }
                    if (isValid) {
                        AdsController adsController = AdsHelper.controller;
                        // A cached ad is returned with no new request and no Loaded event. Every
                        // caller gets the same NativeAd object until setNativeAd replaces it.
                        if (adsController.getNativeAd() != null) {
                            if (adLoadCallback != null) {
                                adLoadCallback.onNativeAdLoaded(adsController.getNativeAd());
                            }
                        } else {
                            RemoteModel currentModel = AdsHelper.getRemoteModel();
                            String nativeUnitId = currentModel != null ? currentModel.getAdNativeAdId1() : null;
                            // Throws a NullPointerException if the id read here is null.
                            Intrinsics.checkNotNull(nativeUnitId);

                            // Success goes to onNativeLoaded, which caches the ad. Failure goes to
                            // NativeAdListener, which retries with the custom id through
                            // loadCustomNative.
                            new AdLoader.Builder(activity, nativeUnitId)
                                    .forNativeAd(nativeAd -> AdsController.onNativeLoaded(adLoadCallback, nativeAd))
                                    .withAdListener(new NativeAdListener(activity, adLoadCallback))
                                    .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(1).build())
                                    .build()
                                    .loadAd(new AdRequest.Builder().build());

                            Log.e("CastRemoteAds", "onAdNativeReq : (1.0) Remote Control & Cast for Samsung ADS - Native - Request");
                            Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Native - Request");
                        }
                    } else {
                        try {
                            if (adLoadCallback != null) {
                                adLoadCallback.onAdFailed();
                            }
                        } catch (Throwable th) {
                            // errors thrown by the callback are ignored
                        }
                    }
                }

                // With no remote model there is no id to try, so the caller is told at once.
                if (remoteModel == null) {
                    try {
                        if (adLoadCallback != null) {
                            adLoadCallback.onAdFailed();
                        }
                    } catch (Throwable th2) {
                        // errors thrown by the callback are ignored
                    }
                }
            } else if (getNativeAd() != null) {
                // The premium path reuses the cached ad in the same way, so an ad loaded on either
                // path serves both.
                if (adLoadCallback != null) {
                    adLoadCallback.onNativeAdLoaded(getNativeAd());
                }
            } else {
                // Premium path with no cached ad: the unit id is the native_ads string resource.
                // On failure, TestNativeAdListener reports through the stored callback instead of
                // trying the custom id.
                String nativeAdUnit = activity.getResources().getString(R.string.native_ads);
                new AdLoader.Builder(activity, nativeAdUnit)
                        .forNativeAd(nativeAd -> AdsController.onTestNativeLoaded(adLoadCallback, nativeAd))
                        .withAdListener(new TestNativeAdListener())
                        .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(1).build())
                        .build()
                        .loadAd(new AdRequest.Builder().build());

                Log.e("CastRemoteAds", "onAdTestNativeReq : (1.0) Remote Control & Cast for Samsung TEST ADS - Native - Request");
                Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Native - Request");
            }
        }

        /**
         * Last step of the native chain, and can also be called directly. It ignores
         * AppState.isPremium and the cache, and its ad goes to the callback without being stored
         * in nativeAd, so the next loadNative requests again. It needs a non-blank getNativeCustom
         * and getNativeStatus true; otherwise onAdFailed is called at once.
         */
        public final void loadCustomNative(
                final Activity activity,
                final AdLoadCallback adLoadCallback
        ) {
            setAdLoadCallback(adLoadCallback);

            RemoteModel remoteModel = AdsHelper.getRemoteModel();
            boolean isValid =
                    remoteModel != null &&
                            remoteModel.getNativeCustom() != null &&
                            !StringsKt.isBlank(remoteModel.getNativeCustom()) &&
                            remoteModel.getNativeCustom().length() > 0 &&
                            remoteModel.getNativeStatus();

            if (isValid) {
                RemoteModel currentModel = AdsHelper.getRemoteModel();
                String nativeCustom = currentModel != null ? currentModel.getNativeCustom() : null;
                Intrinsics.checkNotNull(nativeCustom);
                // A failure goes to CustomNativeAdListener, which reports to this request's own
                // callback rather than the shared one.
                new AdLoader.Builder(activity, nativeCustom)
                        .forNativeAd(nativeAd -> AdsController.onCustomNativeLoaded(adLoadCallback, nativeAd))
                        .withAdListener(new CustomNativeAdListener(adLoadCallback))
                        .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(1).build())
                        .build()
                        .loadAd(new AdRequest.Builder().build());

                Log.e("CastRemoteAds", "onAdCustomNativeReq : (1.0) Remote Control & Cast for Samsung Custom Ads - Native - Request");
                Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Native - Request");
            } else {
                try {
                    if (adLoadCallback != null) {
                        adLoadCallback.onAdFailed();
                    }
                } catch (Throwable th) {
                    // errors thrown by the callback are ignored
                }
            }
        }

        /**
         * Logs, tracks and forwards the ad. Unlike the other two loaded handlers, it does not
         * cache the ad.
         */
        private static final void onCustomNativeLoaded(
                AdLoadCallback adLoadCallback,
                NativeAd ad
        ) {
            Log.e("CastRemoteAds", "OnNativeAdLoadedListener : (1.0) Remote Control & Cast for Samsung Custom Ads - Native - Loaded");
            Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Native - Loaded");
            if (adLoadCallback != null) {
                adLoadCallback.onNativeAdLoaded(ad);
            }
        }

        /**
         * The ad is cached before the callback runs, so a loadNative call made from inside
         * onNativeAdLoaded already finds the cached ad and makes no request.
         */
        private static final void onNativeLoaded(
                AdLoadCallback adLoadCallback,
                NativeAd ad
        ) {
            AdsHelper.controller.setNativeAd(ad);
            Log.e("CastRemoteAds", "OnNativeAdLoadedListener : (1.0) Remote Control & Cast for Samsung ADS - Native - Loaded");
            Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Native - Loaded");
            if (adLoadCallback != null) {
                adLoadCallback.onNativeAdLoaded(ad);
            }
        }

        /**
         * Same as onNativeLoaded but for the resource-id request. The cache is shared, so an ad
         * loaded here also satisfies the remote-id path of loadNative.
         */
        private static final void onTestNativeLoaded(
                AdLoadCallback adLoadCallback,
                NativeAd ad
        ) {
            AdsHelper.controller.setNativeAd(ad);
            Log.e("CastRemoteAds", "OnNativeAdLoadedListener : (1.0) Remote Control & Cast for Samsung TEST ADS - Native - Loaded");
            Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Native - Loaded");
            if (adLoadCallback != null) {
                adLoadCallback.onNativeAdLoaded(ad);
            }
        }

        /**
         * Static entry used by TestNativeAdListener. It delegates to the controller's private
         * notifyLoadFailed.
         */
        public static final void onNativeAdFailed(AdsController controller) {
            controller.notifyLoadFailed();
        }

        /**
         * Reports to the callback stored by the latest loadNative or loadCustomNative call, and
         * does nothing when none is stored. The callback is read twice, and only the second read
         * is used for the call.
         */
        private final void notifyLoadFailed() {
            if (getAdLoadCallback() != null) {
                AdLoadCallback adLoadCallback = getAdLoadCallback();
                if (adLoadCallback != null) {
                    adLoadCallback.onAdFailed();
                }
            }
        }

        // -----------------------------
        // Reward
        // -----------------------------
        public final void loadReward(final Activity activity) {
            // handled records whether a request started or the ad was cleared on purpose. It stays
            // false only when the model is null or the second read of the id is null, and in that
            // case the ad is cleared below.
            if (!AppState.isPremium) {
                RemoteModel remoteModel = AdsHelper.getRemoteModel();
                boolean handled = false;
                if (remoteModel != null) {
                    String adRewardAdId1 = remoteModel.getAdRewardAdId1();
                    if (adRewardAdId1 != null && !StringsKt.isBlank(adRewardAdId1)) {
                        CharSequence rewardIdText = remoteModel.getAdRewardAdId1();
                        if (rewardIdText != null && rewardIdText.length() > 0
                                && remoteModel.getRewardStatus()) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            RemoteModel currentModel = AdsHelper.getRemoteModel();
                            if (currentModel != null) {
                                String rewardUnitId = currentModel.getAdRewardAdId1();
                                if (rewardUnitId != null) {
                                    // RewardLoadCallback stores the ad in AppState.rewardedAd or
                                    // clears it on failure. Rewards have no custom-id fallback.
                                    RewardedAd.load(
                                            activity,
                                            rewardUnitId,
                                            adRequest,
                                            new RewardLoadCallback()
                                    );

                                    Log.e("CastRemoteAds", "onAdRewardReq : (1.0) Remote Control & Cast for Samsung ADS - Reward - Request");
                                    Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Reward - Request");
                                    handled = true;
                                }
                            }
                        } else {
                            AppState.rewardedAd = null;
                            handled = true;
                        }
                    } else {
                        AppState.rewardedAd = null;
                        handled = true;
                    }
                }

                if (!handled) {
                    AppState.rewardedAd = null;
                }
            } else {
                // Premium path: the id comes from the reward_ads string resource, and the result
                // is handled by TestRewardLoadCallback.
                AdRequest adRequest = new AdRequest.Builder().build();
                String rewardAds = activity.getResources().getString(R.string.reward_ads);
                RewardedAd.load(activity, rewardAds, adRequest, new TestRewardLoadCallback());
                Log.e("CastRemoteAds", "onAdRewardReq : (1.0) Remote Control & Cast for Samsung TEST ADS - Reward - Request");
                Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Reward - Request");
            }
        }

        /**
         * Custom-id fallback reached from InterstitialLoadCallback after a failure. It does not
         * check AppState.isPremium, and it needs a non-blank getInterstitialCustom with
         * getInterstitialStatus true, or else AppState.mInterstitialAd is cleared.
         * CustomInterstitialLoadCallback does not retry, so a failure here ends the chain.
         */
        public final void loadCustomInterstitial(final Activity activity) {
            RemoteModel remoteModel = AdsHelper.getRemoteModel();
            boolean handled = false;
            if (remoteModel != null) {
                String interstitialCustom = remoteModel.getInterstitialCustom();
                if (interstitialCustom != null && !StringsKt.isBlank(interstitialCustom)) {
                    CharSequence customIdText = remoteModel.getInterstitialCustom();
                    if (customIdText != null && customIdText.length() > 0
                            && remoteModel.getInterstitialStatus()) {

                        AdRequest adRequest = new AdRequest.Builder().build();

                        RemoteModel currentModel = AdsHelper.getRemoteModel();
                        if (currentModel != null) {
                            String customUnitId = currentModel.getInterstitialCustom();
                            if (customUnitId != null) {
                                // CustomInterstitialLoadCallback fills AppState.mInterstitialAd.
                                // showInterstitial then shows it with the same callbacks it uses
                                // for a remote-id ad.
                                InterstitialAd.load(
                                        activity,
                                        customUnitId,
                                        adRequest,
                                        new CustomInterstitialLoadCallback()
                                );
                                Log.e("CastRemoteAds", "onAdToReq : (1.0) Remote Control & Cast for Samsung Custom Ads - Interstitial -  - Request");
                                Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Interstitial -  - Request");
                                handled = true;
                            }
                        }
                    } else {
                        AppState.mInterstitialAd = null;
                        handled = true;
                    }

                } else {
                    AppState.mInterstitialAd = null;
                    handled = true;
                }
            }

            // Reached when the model is null or the second read of the id is null.
            if (!handled) {
                AppState.mInterstitialAd = null;
            }
        }

        /**
         * These accessors only delegate to the static members of AdsHelper, so the controller
         * instance itself holds no state.
         */
        public final int getMaxPendingCount() {
            return AdsHelper.getMaxPendingCount();
        }

        public final AdLoadCallback getAdLoadCallback() {
            return AdsHelper.getAdLoadCallback();
        }

        public final NativeAd getNativeAd() {
            return AdsHelper.getNativeAd();
        }

        public final boolean isAdShown() {
            return AdsHelper.isAdShown();
        }

        public final void setAdShown(boolean shown) {
            AdsHelper.setAdShown(shown);
        }

        public final void setAdLoadCallback(AdLoadCallback adLoadCallback) {
            AdsHelper.setAdLoadCallback(adLoadCallback);
        }

        public final void setNativeAd(NativeAd nativeAd) {
            AdsHelper.setNativeAd(nativeAd);
        }
    }

    /**
     * Fixed at 6. showInterstitial reads it through AdsController.getMaxPendingCount.
     */
    public static final int getMaxPendingCount() {
        return maxPendingCount;
    }

    public static final AdsController.AdLoadCallback getAdLoadCallback() {
        return adLoadCallback;
    }

    /**
     * May return null, and each load method checks for that before use.
     */
    public static final RemoteModel getRemoteModel() {
        return remoteModel;
    }

    public static final NativeAd getNativeAd() {
        return nativeAd;
    }

    public static final boolean isAdShown() {
        return adShown;
    }

    public static final void setAdShown(boolean shown) {
        adShown = shown;
    }

    public static final void setAdLoadCallback(AdsController.AdLoadCallback adLoadCallback2) {
        adLoadCallback = adLoadCallback2;
    }

    public static final void setNativeAd(NativeAd nativeAd2) {
        nativeAd = nativeAd2;
    }
}
