package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

/**
 * Failure handler for loadCustomNative, the last native fallback. It reports through
 * notifyLoadFailed to the most recently registered callback.
 */
public final class CustomNativeAdListener extends AdListener {
    CustomNativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung Custom Ads - Native - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Native - Failed");
        AdsHelper.AdsController.onNativeAdFailed(AdsHelper.controller);
    }
}
