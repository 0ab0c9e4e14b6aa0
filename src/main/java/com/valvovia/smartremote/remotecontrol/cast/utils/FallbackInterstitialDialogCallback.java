/*
 * Shows the current interstitial over the stored activity when DialogHelper calls onAdsLoaded on
 * showInterstitial's counted path, then sets adShown.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class FallbackInterstitialDialogCallback implements DialogHelper.AdsLoadingListener {
    final Activity activity;

    FallbackInterstitialDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded(Dialog dialog) {
        // The field is read at this moment, so if it was cleared in the meantime nothing is shown,
        // yet adShown is still set to true.
        InterstitialAd interstitialAd = AppState.mInterstitialAd;
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
        AdsHelper.controller.setAdShown(true);
    }
}
