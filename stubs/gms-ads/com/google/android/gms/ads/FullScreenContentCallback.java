// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads;

/** Events of a shown full-screen ad; never called, since no ad is ever shown. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
