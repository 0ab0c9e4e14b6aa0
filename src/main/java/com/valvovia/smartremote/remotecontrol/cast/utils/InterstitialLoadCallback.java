/*
 * Receives the result of the remote-id interstitial request made by loadInterstitial. A loaded ad
 * goes into AppState.mInterstitialAd; a failure clears that field and starts the custom-id request
 * through loadCustomInterstitial.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Kept only so that the fallback request on failure can use the same activity.
     */
    final Activity activity;

    InterstitialLoadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppState.mInterstitialAd = interstitialAd;
        Log.e("CastRemoteAds", "onAdLoaded : (1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Loaded");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Interstitial -  - Failed");
        // State is reset before the fallback starts. While the custom request is pending,
        // showInterstitial sees no ad and runs its action directly.
        AdsHelper.controller.setAdShown(false);
        AppState.mInterstitialAd = null;
        AdsHelper.controller.loadCustomInterstitial(activity);
    }
}
