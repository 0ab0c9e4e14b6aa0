/*
 * Listener that showInterstitial's fromStart path hands to DialogHelper. When onAdsLoaded runs, it
 * shows the current interstitial over the activity and sets adShown.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialDialogCallback implements DialogHelper.AdsLoadingListener {
    final Activity activity;

    InterstitialDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded(Dialog dialog) {
        InterstitialAd interstitialAd = AppState.mInterstitialAd;
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
        // Set even when no ad was available to show, in which case adShown stays true until
        // another callback resets it.
        AdsHelper.controller.setAdShown(true);
    }
}
