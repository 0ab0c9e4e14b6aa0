/*
 * Publishes the result of the reward_ads resource request that loadReward makes when
 * AppState.isPremium is true.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

public final class TestRewardLoadCallback extends RewardedAdLoadCallback {
    TestRewardLoadCallback() {
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        Log.e("CastRemoteAds", "onAdLoaded : (1.0) Remote Control & Cast for Samsung TEST ADS - Reward - Loaded");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Reward - Loaded");
        // Stored after logging, the reverse order of RewardLoadCallback. In both classes
        // AppState.rewardedAd ends up holding the new ad.
        AppState.rewardedAd = rewardedAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.e("CastRemoteAds", "onAdFailedToLoad : (1.0) Remote Control & Cast for Samsung TEST ADS - Reward - Failed");
        Analytics.trackEvent("(1.0) Remote Control & Cast for Samsung TEST ADS - Reward - Failed");
        // Cleared on failure, so a reader of AppState.rewardedAd sees null rather than an earlier
        // ad.
        AppState.rewardedAd = null;
    }
}
