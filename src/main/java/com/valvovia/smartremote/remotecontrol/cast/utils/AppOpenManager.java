/*
 * Loads app-open ads and shows them when the app process comes to the foreground. The constructor
 * registers for activity callbacks, which keep currentActivity on the latest created, started or
 * resumed activity. It also registers for process lifecycle events, which reach onStart. onStart
 * shows a cached ad unless shows are suppressed, then loadAd fetches an ad if none is cached and
 * falls back to loadCustomAd when the primary unit fails. A shown ad is preceded by a loading
 * dialog; when the ad is dismissed or fails, the manager clears it and loads the next one.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static, so every instance shares it. It is set when an ad reaches the screen and cleared on
     * load, dismissal and failure, and it stops showAdIfAvailable from showing over an ad already
     * on screen.
     */
    private static boolean isShowingAd = false;
    private Activity currentActivity;
    /**
     * The one cached ad; while it is non-null, isAdAvailable is true and loadAd does not request
     * another.
     */
    public AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    /**
     * Holds the remote ad unit IDs. If the model is not loaded it stays null, and then the
     * non-premium load paths request nothing.
     */
    private RemoteModel remoteModel = null;
    /**
     * The loading dialog shown before the ad, kept so the full-screen callback can dismiss it.
     */
    private Dialog dialog = null;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The model is loaded unless a stored remote config exists and is empty.
        if (MyApplication.Companion.getApplicationInstance().getPrefs().getRemoteConfig() == null || !MyApplication.Companion.getApplicationInstance().getPrefs().getRemoteConfig().isEmpty()){
            remoteModel = MyApplication.loadModel();
        }

    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the tracked activity itself is destroyed.
        if (currentActivity == activity) currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // No app-open ad while suppressed or on the splash screen
        if (currentActivity != null && (AppState.skipAppOpenAd || (currentActivity.getLocalClassName() != null && currentActivity.getLocalClassName().contains("SplashActivity")))) {
            Log.e("AppOpenManager", "onStart: ");
        } else {
            showAdIfAvailable();
        }
        // Called after the show attempt. While the ad just handed to showAdIfAvailable is still
        // cached this does nothing, so only an empty cache leads to a new request.
        loadAd();
    }


    /**
     * Requests a new ad only when none is cached. Non-premium users load the first remote unit ID,
     * which is skipped when it is null, empty or the text null; premium users load the fixed unit
     * ID below. Loading is asynchronous, so appOpenAd is set only later, in onAdLoaded.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            Log.e("AppOpenManager", "fetchAd: ");

        } else {
            // With no cached ad there is nothing of this manager's on screen, so the flag is reset
            // before loading.
            isShowingAd = false;
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    super.onAdLoaded(appOpenAd);
                    Log.e("AppOpenManager", "onAdLoaded: ");
                    isShowingAd = false;
                    appOpenAd = ad;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isShowingAd = false;
                    // A failed primary load falls through to the custom unit once; the custom
                    // callback does not chain any further.
                    loadCustomAd();
                    Log.e("AppOpenManager", "error in loading");
                }
            };

            AdRequest request = createAdRequest();

            Log.e("AppOpenManager", "fetchAd: ......3"+ " isTestId:" + AppState.isPremium);


            if (!AppState.isPremium){
                Log.e("AppOpenManager", "fetchAd: ......4"+ " :");
                RemoteModel remoteModel1 = remoteModel;
                if (remoteModel1 != null && remoteModel1.getAdAppOpenAdId1() != null && !remoteModel1.getAdAppOpenAdId1().equalsIgnoreCase("null") && !remoteModel1.getAdAppOpenAdId1().isEmpty()) {
                    Log.e("AppOpenManager", "fetchAd: ......5"+ " :" + remoteModel1.getAdAppOpenAdId1());
                    AppOpenAd.load(application, remoteModel1.getAdAppOpenAdId1(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
                }
            }else{
                Log.e("AppOpenManager", "fetchAd: ......6"+ " :");
                AppOpenAd.load(application, "ca-app-pub-3940256099942544/3419835294", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            }


        }
    }

    /**
     * Sends the same kind of request as loadAd but uses the custom unit ID from the remote model.
     * It does nothing when an ad is already cached or when the ID is null, empty or the text null.
     */
    public void loadCustomAd() {
        if (isAdAvailable()) {

        } else {
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    super.onAdLoaded(ad);
                    appOpenAd = ad;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    isShowingAd = false;
                    Log.e("AppOpenManager", "error in loading");
                }
            };
            AdRequest request = createAdRequest();

            RemoteModel remoteModel1 = remoteModel;
            if (remoteModel1 != null && remoteModel1.getOpenAdCustom() != null && !remoteModel1.getOpenAdCustom().equalsIgnoreCase("null") && !remoteModel1.getOpenAdCustom().isEmpty()) {
                AppOpenAd.load(application, remoteModel1.getOpenAdCustom(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            }
        }
    }


    /**
     * An ad is single-use: the reference is cleared on dismissal or a failed show, and this stays
     * false until the next load succeeds.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        Log.e("AppOpenManager", "showAdIfAvailable: isShowingAd->"+isShowingAd);
        Log.e("AppOpenManager", "showAdIfAvailable: isAdAvailable->"+isAdAvailable());
        // Both conditions must hold: an ad is cached and none is already on screen. Otherwise this
        // method only starts a load.
        if (!isShowingAd && isAdAvailable()) {
            Log.e("AppOpenManager", "Will show ad.");
            // The callback resets the state for the next cycle: it dismisses the loading dialog,
            // drops the used ad, clears isShowingAd and starts the next load.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            try {
                                if (dialog != null){
                                    dialog.dismiss();
                                }

                                Log.d("AppOpenManager", "onAdDismissedFullScreenContent");
                                // Cleared before loadAd, which would otherwise find an ad cached
                                // and skip the request.
                                appOpenAd = null;
                                isShowingAd = false;
                                loadAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                                appOpenAd = null;
                                isShowingAd = false;
                                loadAd();
                            }
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.e("AppOpenManager", "onAdFailedToShowFullScreenContent: ");
                            if (dialog != null){
                                dialog.dismiss();
                            }
                            // The ad that failed is dropped, so loadAd fetches a new one.
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set only once the ad is actually on screen, not when show is called.
                            isShowingAd = true;

                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
           Log.e("AppOpenManager", "Will show ad.....1");
            // Skipped while AdsHelper reports another ad shown; the ad stays cached for the next
            // foreground event.
            if (!AdsHelper.isAdShown()) {
                Log.e("AppOpenManager", "Will show ad.....2");
                Log.e("AppOpenManager", "Will show ad.....2.1"+" currentActivity->"+ (currentActivity == null ? "currentActivity is null" : "currentActivity is not null"));

                Log.e("AppOpenManager", "Will show ad.....2.2"+" MyApplication.Companion.currentActivity()->"+ (MyApplication.Companion.getActivity() == null ? "My currentActivity is null" : "My currentActivity is not null"));

                // Picks the activity to show on. If no activity is tracked, the ad goes to
                // MyApplication's current activity; if that is null too, nothing is shown and the
                // ad stays cached.
                if (currentActivity == null) {
                    if (MyApplication.Companion.getActivity() == null){
                        return;
                    }else{
                        Log.e("AppOpenManager", "Will show ad.....3");
                        DialogHelper dialogManager = new DialogHelper(currentActivity);
                        Activity act = MyApplication.Companion.getActivity();

                        dialogManager .showAdsKeepLoadingDialog(act, new DialogHelper.AdsLoadingListener() {
                            @Override
                            public void onAdsLoaded(@NonNull Dialog loadingDialog) {
                                dialog = loadingDialog;
                                // The ad is shown only after the loading dialog reports ready, and
                                // that dialog is stored so the callbacks can close it.
                                appOpenAd.show(MyApplication.Companion.getActivity());

                            }
                        });
                    }

                }else{
                    Log.e("AppOpenManager", "Will show ad.....4");
                    // AdActivity belongs to the ads SDK, so it is not used as the host and the
                    // application's activity is taken instead.
                    if(currentActivity instanceof AdActivity){
                        Log.e("AppOpenManager", "Will show ad.....5");
                        if (MyApplication.Companion.getActivity() == null){
                            return;
                        }else {
                            Log.e("AppOpenManager", "Will show ad.....6");
                            DialogHelper dialogManager = new DialogHelper(MyApplication.Companion.getActivity());
                            Activity act = MyApplication.Companion.getActivity();

                            dialogManager .showAdsKeepLoadingDialog(act, new DialogHelper.AdsLoadingListener() {
                                @Override
                                public void onAdsLoaded(@NonNull Dialog loadingDialog) {
                                    Log.e("AppOpenManager", "Will show ad.....7");
                                    dialog = loadingDialog;
                                    appOpenAd.show(MyApplication.Companion.getActivity());

                                }
                            });
                        }

                    }else{
                        DialogHelper dialogManager = new DialogHelper(currentActivity);
                        Activity act = currentActivity;

                        dialogManager .showAdsKeepLoadingDialog(act, new DialogHelper.AdsLoadingListener() {
                            @Override
                            public void onAdsLoaded(@NonNull Dialog loadingDialog) {
                                Log.e("AppOpenManager", "Will show ad.....8");
                                dialog = loadingDialog;
                                appOpenAd.show(currentActivity);

                            }
                        });
                    }

                }
            } else {
                Log.e("AppOpenManager", "Will show ad.....9");
            }
        } else {
            Log.e("AppOpenManager", "Can not show ad.----");
            // Reached when no ad is cached or an ad is already on screen; in the second case
            // loadAd returns at once because the ad is still cached.
            loadAd();
        }
    }
}
