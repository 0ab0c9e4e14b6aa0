/*
 * Handles the end of an interstitial shown from showInterstitial's fromStart path. On dismissal it
 * clears AppState.mInterstitialAd, resets adShown, starts loading the next interstitial with the
 * stored activity, and then runs the caller's action. If the ad fails to show, it resets adShown
 * and runs the action without clearing or reloading. Exceptions from the action are swallowed in
 * both cases.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class FullScreenCallback extends FullScreenContentCallback {
    final AdsHelper.AdsController.ActionCallback actionCallback;
    final Activity activity;

    FullScreenCallback(AdsHelper.AdsController.ActionCallback actionCallback, Activity activity) {
        this.actionCallback = actionCallback;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Cleared before the reload, so showInterstitial cannot offer the used ad again while the
        // new request is pending.
        AppState.mInterstitialAd = null;
        Log.e("CastRemoteAds", "onAdDismissedFullScreenContent : (1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Dismiss");
        AdsHelper.controller.setAdShown(false);
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Dismiss");
        // The reload starts before the action runs. An action that calls showInterstitial at once
        // finds AppState.mInterstitialAd null unless the load has already finished.
        AdsHelper.controller.loadInterstitial(activity);
        AdsHelper.AdsController.ActionCallback actionCallback = this.actionCallback;
        try {
            if (actionCallback != null) {
                actionCallback.onAction();
            }
        } catch (Throwable th) {
            // errors thrown by the callback are ignored
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        Log.e("CastRemoteAds", "onAdFailedToShowFullScreenContent : (1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Failed To Show");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Failed To Show");
        AdsHelper.controller.setAdShown(false);
        AdsHelper.AdsController.ActionCallback actionCallback = this.actionCallback;
        try {
            if (actionCallback != null) {
                actionCallback.onAction();
            }
        } catch (Throwable th) {
            // errors thrown by the callback are ignored
        }
    }
}
