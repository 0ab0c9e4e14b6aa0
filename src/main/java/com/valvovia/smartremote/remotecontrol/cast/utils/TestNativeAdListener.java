/*
 * Failure handler for the resource-id native request in loadNative. It logs, tracks, and notifies
 * through AdsController.onNativeAdFailed.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

public final class TestNativeAdListener extends AdListener {
    TestNativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung TEST ADS - Native - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Native - Failed");
        // Reports through the shared callback, so the one told is the callback stored by the
        // latest loadNative or loadCustomNative call, not necessarily the caller of this request.
        AdsHelper.AdsController.onNativeAdFailed(AdsHelper.controller);
    }
}
