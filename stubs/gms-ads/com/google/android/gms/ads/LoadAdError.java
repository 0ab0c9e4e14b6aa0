// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads;

/** The error every load answers with here: code 3, "No fill.". */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
