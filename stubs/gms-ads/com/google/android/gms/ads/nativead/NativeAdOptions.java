// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads.nativead;

/** Options of a native ad request; they only shape a shown ad, and none is shown here. */
public final class NativeAdOptions {
    public static final class Builder {
        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
