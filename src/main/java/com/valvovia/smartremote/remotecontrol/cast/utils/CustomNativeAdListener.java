/*
 * Logs and tracks the failed load, then calls onAdFailed on the AdLoadCallback captured at
 * construction. Unlike notifyLoadFailed, a later loadNative call cannot redirect where this
 * failure is reported.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

/**
 * Failure handler for loadCustomNative, the last native fallback. It reports to the callback of
 * its own request.
 */
public final class CustomNativeAdListener extends AdListener {
    /**
     * May be null, in which case the failure is only logged and tracked.
     */
    final AdsHelper.AdsController.AdLoadCallback adLoadCallback;

    CustomNativeAdListener(AdsHelper.AdsController.AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung Custom Ads - Native - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung Custom Ads - Native - Failed");
        if (adLoadCallback != null) {
            adLoadCallback.onAdFailed();
        }
    }
}
