// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;

/** Starts the SDK: the stand-in has nothing to start, so initialization completes at once. */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
