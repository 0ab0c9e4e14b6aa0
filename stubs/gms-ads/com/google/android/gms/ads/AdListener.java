// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads;

/** Listener of a native ad loader; subclasses override what they need. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
