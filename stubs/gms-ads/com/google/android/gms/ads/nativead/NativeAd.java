// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads.nativead;

/** A native ad; none is ever loaded here. */
public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
