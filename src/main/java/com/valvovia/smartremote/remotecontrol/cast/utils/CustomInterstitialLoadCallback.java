/*
 * Receives the result of the custom-id interstitial request started by loadCustomInterstitial. A
 * loaded ad is published in AppState.mInterstitialAd for showInterstitial, and the field is
 * cleared on failure.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class CustomInterstitialLoadCallback extends InterstitialAdLoadCallback {
    CustomInterstitialLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppState.mInterstitialAd = interstitialAd;
        Log.e("CastRemoteAds", "onAdLoaded : (1.0) Remote Control & Cast for Samsung Custom Ads - Interstitial -  - Loaded");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Interstitial -  - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // Clearing the field sends showInterstitial down its no-ad path, which starts a fresh
        // loadInterstitial. This failure triggers no further fallback on its own.
        AppState.mInterstitialAd = null;
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung Custom Ads - Interstitial -  - Failed");
        AdsHelper.controller.setAdShown(false);
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Interstitial -  - Failed");
    }
}
