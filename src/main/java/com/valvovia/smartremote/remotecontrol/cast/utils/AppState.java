/*
 * Holds process-wide mutable state in public static fields, shared between screens and services.
 * It covers the selected and received media, the media list and selection, the connected cast
 * device and its app list, ad objects, ad counters and delays, premium flags, intent keys and two
 * view-type constants. None of these fields is synchronized, so every reader and writer has to
 * agree on which thread touches them.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import com.castsdk.core.AppInfo;
import com.castsdk.device.ConnectableDevice;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.models.ReceivedMediaData;

import java.util.ArrayList;
import java.util.List;

public class AppState {
    public static MediaModel selectedMedia;
    public static ReceivedMediaData receivedMediaData;
    public static int adIntervalCount = 5;
    public static ArrayList<MediaModel> mediaList;
    public static ArrayList<MediaModel> mediaSelection = new ArrayList<>();
    public static ConnectableDevice connectedDevice;
    public static List<AppInfo> appList = new ArrayList<>();
    public static boolean isPremium = false;
    public static boolean isAdEnabled = true;
    public static boolean isPremiumEnabled = false;
    public static int advertDelay = 5000;
    public static InterstitialAd mInterstitialAd = null;
    public static int dismiss = 0;
    /**
     * Read once, when the class is first loaded, so MyApplication's instance and its prefs must
     * exist by then. Later calls to setCount do not change this field, and changes to this field
     * are not saved back unless some code calls setCount.
     */
    public static int adCount = MyApplication.Companion.getApplicationInstance().getPrefs().getCount();
    public static RewardedAd rewardedAd = null;
    public static String KEY_TITLE = "title";
    public static String KEY_FRAGMENT_REQUEST = "fragmentReq";
    public static int start = 0;
    public static int seekFor = 1;
    public static int check = 0;
    public static boolean isEnable = false;
    public static boolean castingActive = false;
    public static int pendingCount = 0;
    public static int appListRetryCount = 0;
    public static int slideShowDuration = 5;
    public static boolean skipAppOpenAd = false;
    /**
     * Only these two view-type values are final. Every other field here can be reassigned from
     * anywhere.
     */
    public static final int bottomSheetViewType = 1;
    public static final int cardViewType = 2;
}
