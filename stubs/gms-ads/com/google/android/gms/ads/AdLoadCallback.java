// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads;

/** Base of the full-screen ads' load callbacks; subclasses override what they need. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
