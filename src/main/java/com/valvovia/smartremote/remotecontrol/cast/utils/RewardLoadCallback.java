/*
 * Publishes the outcome of the remote-id rewarded request from loadReward in AppState.rewardedAd:
 * the loaded ad on success, or null on failure.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class RewardLoadCallback extends RewardedAdLoadCallback {
    RewardLoadCallback() {
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Replaces any earlier rewarded ad, so readers of AppState.rewardedAd see only the latest
        // result.
        AppState.rewardedAd = rewardedAd;
        Log.e("CastRemoteAds", "onAdLoaded : (1.0) Remote Control & Cast for Samsung ADS - Reward - Loaded");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Reward - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung ADS - Reward - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung ADS - Reward - Failed");
        // Cleared rather than left stale, and no fallback request follows a reward failure.
        AppState.rewardedAd = null;
    }
}
