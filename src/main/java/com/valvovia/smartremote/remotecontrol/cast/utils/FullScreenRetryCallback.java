/*
 * Handles the end of an interstitial shown from showInterstitial's counted path, after
 * AppState.pendingCount reached the limit. Its behaviour matches FullScreenCallback step for step:
 * dismissal clears the ad, resets adShown, reloads and then runs the action, while a failure to
 * show only resets adShown and runs the action.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class FullScreenRetryCallback extends FullScreenContentCallback {
    final AdsHelper.AdsController.ActionCallback actionCallback;
    final Activity activity;

    FullScreenRetryCallback(AdsHelper.AdsController.ActionCallback actionCallback, Activity activity) {
        this.actionCallback = actionCallback;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Cleared before the reload, so the used ad cannot be shown again while the next request
        // is still pending.
        AppState.mInterstitialAd = null;
        Log.e("CastRemoteAds", "onAdDismissedFullScreenContent : (1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Dismiss");
        AdsHelper.controller.setAdShown(false);
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Dismiss");
        // Reloads with the activity captured when showInterstitial attached this callback, and
        // this happens before the caller's action runs.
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
        // The ad is neither cleared nor reloaded on this path, so AppState.mInterstitialAd still
        // holds it for the next attempt.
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
