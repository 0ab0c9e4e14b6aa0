/*
 * Failure step of the remote-id native request. It logs and tracks the failure, then retries with
 * the custom id through loadCustomNative, passing on the original activity and callback.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

public final class NativeAdListener extends AdListener {
    final Activity activity;
    final AdsHelper.AdsController.AdLoadCallback adLoadCallback;

    NativeAdListener(Activity activity, AdsHelper.AdsController.AdLoadCallback adLoadCallback) {
        this.activity = activity;
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung ADS - Native - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Native - Failed");
        // loadCustomNative stores this callback as the shared one again. It then either reports
        // onAdFailed at once or leaves CustomNativeAdListener to report a later failure.
        AdsHelper.controller.loadCustomNative(activity, adLoadCallback);
    }
}
