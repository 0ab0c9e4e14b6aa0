// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Load callback of a rewarded ad. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
