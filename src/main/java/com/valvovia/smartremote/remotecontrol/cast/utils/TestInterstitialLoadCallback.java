/*
 * Handles the interstitial request that loadInterstitial makes from the interstitial_full_screen
 * resource when AppState.isPremium is true. A loaded ad is stored in AppState.mInterstitialAd for
 * showInterstitial.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class TestInterstitialLoadCallback extends InterstitialAdLoadCallback {
    TestInterstitialLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppState.mInterstitialAd = interstitialAd;
        Log.e("CastRemoteAds", "onAdLoaded : (1.0) Remote Control & Cast for Samsung TEST ADS - Interstitial -  - Loaded");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Interstitial -  - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.e("CastRemoteAds", "onAdLoaded : (1.0) Remote Control & Cast for Samsung TEST ADS - Interstitial -  - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Interstitial -  - Failed");
        // Unlike InterstitialLoadCallback, a failure here resets adShown and clears the ad without
        // trying a custom id.
        AdsHelper.controller.setAdShown(false);
        AppState.mInterstitialAd = null;
    }
}
