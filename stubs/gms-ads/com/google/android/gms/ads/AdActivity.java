// Stand-in for the mobile-ads SDK (not served): never fills an ad.
package com.google.android.gms.ads;

import android.app.Activity;

/** The screen a full-screen ad is shown in; never started, since no ad is ever filled. */
public final class AdActivity extends Activity {
}
