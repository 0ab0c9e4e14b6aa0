/*
 * Shows a splash screen while it fetches a remote JSON config and turns it into a RemoteModel
 * holding ad unit ids and flags, a privacy link, version settings and a suspend flag, which is
 * then stored as JSON in the app preferences. The shared request listener drives the flow.
 * onResponse fills the remoteModel field, or reloads the stored model when the body is empty.
 * onSuccess saves the model and then shows either the terms dialog or an interstitial, and the
 * interstitial's callback runs checkAppVersion. The version check either opens PerActivity and
 * finishes the splash, or shows the update dialog. A failed fetch is retried once without the
 * "cdn." host prefix; after a second failure the stored config is used if one exists.
 */
package com.valvovia.smartremote.remotecontrol.cast.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.RemoteRequestTask;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import okhttp3.RequestBody;

import kotlin.Unit;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check for custom splash activities is silenced because this activity builds its own
 * splash screen from a layout.
 */
@SuppressLint("CustomSplashScreen")
public final class MySplashActivity extends AppCompatActivity {

    /**
     * Static accessor for the context and log tag held below, built through the marker constructor
     * because the no-argument one is private.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Log tag (the class's simple name) used by the logging calls here and returned by
     * Companion.getTag.
     */
    private static String TAG = MySplashActivity.class.getSimpleName();

    /**
     * Set to the splash instance in onCreate and passed to every RemoteRequestTask, to the update
     * dialog and to the PerActivity Intent, so it must be assigned before fetchAdConfig runs; it
     * is null until the first onCreate.
     */
    private static Context appContext;
    /**
     * Model being built, shared by the request callbacks, checkAppVersion and the update button.
     * It may be null when nothing was fetched or stored, and checkAppVersion treats that as "move
     * on to PerActivity".
     */
    private RemoteModel remoteModel;
    /**
     * False until the first fetch failure; it is set before the retry so that a second failure
     * falls back to stored data instead of retrying again.
     */
    private boolean configFetched;
    /**
     * Current update dialog, kept so that a repeat call can dismiss the one already showing and so
     * that the button handlers can close it.
     */
    private Dialog updateDialog;
    /**
     * Ties the page opened by the update button to the check in onActivityResult.
     */
    private final int updateRequestCode = 100;


    /**
     * Starts the splash flow; everything after this runs from the config request's callbacks.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_activity);
        UiUtils.setTransparentSystemBars(this);
        // Must happen before fetchAdConfig, because the request task is built with this context.
        appContext = this;
        // The ads controller is initialized before the config request, ahead of the interstitial
        // that showAds asks for later.
        AdsHelper.controller.initialize(this);
        fetchAdConfig(false);

    }

    /**
     * Listener for the main config request. It builds remoteModel in onResponse, retries or falls
     * back in onError, and stores the model and picks the next screen in onSuccess. It supplies no
     * headers and no request body, since both getters return null.
     */
    private final RemoteRequestTask.RequestListener adRequestCallback = new RemoteRequestTask.RequestListener() {
        @Override
        public void onStart() {
        }

        // A null or empty body skips parsing and reloads the stored config. Otherwise each known
        // key is copied into a fresh model, and a missing key leaves its field at the default. A
        // present key of the wrong type throws JSONException, which ends parsing, keeps the fields
        // set so far and skips the second request.
        @Override
        public void onResponse(String str) {
            // Every response starts from a fresh model, even an empty one, which the fallback
            // branch then replaces.
            remoteModel = new RemoteModel();
            // This flag has two uses: while parsing it means "start the second request", and in
            // the empty-body branch it says whether a stored config exists.
            boolean z2 = true;

            // Null and zero-length bodies count as empty, but a body of only spaces goes on to
            // JSON parsing and fails there.
            boolean z4 = str == null || str.length() == 0;
            String str2 = str;
            if (!z4) {
                try {
                    JSONObject obj = new JSONObject(str2);
                    if (obj.has("adAppId"))
                    {
                        RemoteModel remoteModel1 = remoteModel;
                        if (remoteModel1 != null)
                            remoteModel1.setAdAppId(obj.getString("adAppId"));
                    }
                    if (obj.has("appPrivacyUrl"))
                    {
                        obj.getString("appPrivacyUrl");
                        Object value = obj.getString("appPrivacyUrl");

                        String str3 = (String) value;
                        // An empty privacy link is stored as "" rather than left unset.
                        z4 = str3.length() == 0;
                        if (!z4)
                        {
                            // The text "null" in any letter case, which is also what getString
                            // returns for a JSON null value, gives an empty privacy link just as
                            // an empty string does.
                            if (!StringsKt.equals(obj.getString("appPrivacyUrl"),"null",true))
                            {
                                if (remoteModel != null)
                                    remoteModel.setPrivacyPolicy(obj.getString("appPrivacyUrl"));
                            }
                            else if (remoteModel != null)
                                remoteModel.setPrivacyPolicy("");
                        }
                        else
                        {
                            if (remoteModel != null)
                                remoteModel.setPrivacyPolicy("");
                        }
                    }
                    // Ad unit ids are read only while ads are enabled; otherwise the ad fields
                    // keep their defaults and the stored model carries no ids.
                    if (AppState.isAdEnabled)
                    {
                        if (obj.has("adBanner"))
                        {
                            // Each ad type is an array of entries that hold "adId" and "status";
                            // getJSONArray throws if the key holds something other than an array.
                            JSONArray array = obj.getJSONArray("adBanner");
                            // isNull is also true for an index past the end, so both [] and [null]
                            // leave this ad type unset.
                            if (!array.isNull(0))
                            {
                                // Exactly two entries give a primary and a secondary id, with the
                                // status taken from the first entry. Any other count uses only
                                // entry 0: with three entries, id 1 and the status come from entry
                                // 0 and the rest are ignored.
                                if (array.length()==2)
                                {
                                    Object value = array.get(0);

                                    // Entries are re-parsed from their text, so an entry may be a
                                    // nested object or a string that holds JSON.
                                    JSONObject jsonObject2 = new JSONObject(value.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdBannerAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                        remoteModel.setBannerStatus(jsonObject2.getBoolean("status"));
                                    // The second entry supplies only its id; its "status" is never
                                    // read.
                                    Object value1 = array.get(1);
                                    JSONObject object2 = new JSONObject(value1.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdBannerAdId2(object2.getString("adId"));

                                }
                                else
                                {
                                    Object value = array.get(0);
                                    JSONObject object = new JSONObject(value.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdBannerAdId1(object.getString("adId"));

                                    if (remoteModel!=null)
                                        remoteModel.setBannerStatus(object.getBoolean("status"));
                                }
                            }
                        }
                        // Interstitial ids follow the same array layout and entry-count rules as
                        // the banner block.
                        if (obj.has("adInterstitial"))
                        {
                            JSONArray jsonArray = obj.getJSONArray("adInterstitial");
                            if (!jsonArray.isNull(0))
                            {
                                if (jsonArray.length() == 2)
                                {
                                    Object value = jsonArray.get(0);
                                    JSONObject jsonObject2 = new JSONObject(value.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdInterstitialAdId1(jsonObject2.getString("adId"));

                                    if (remoteModel!=null)
                                        remoteModel.setInterstitialStatus(jsonObject2.getBoolean("status"));
                                    Object value1 = jsonArray.get(1);

                                    JSONObject jsonObject3 = new JSONObject(value1.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdInterstitialAdId2(jsonObject3.getString("adId"));
                                }
                                else
                                {
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.get(0).toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdInterstitialAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                        remoteModel.setInterstitialStatus(jsonObject2.getBoolean("status"));
                                }
                            }
                        }
                        // Rewarded ad ids follow the same layout: the status comes from the first
                        // entry, and the second entry adds only an id.
                        if (obj.has("adReward"))
                        {
                            JSONArray jsonArray = obj.getJSONArray("adReward");
                            if (!jsonArray.isNull(0))
                            {
                                if (jsonArray.length() == 2)
                                {
                                    Object value = jsonArray.get(0);

                                    JSONObject jsonObject2 = new JSONObject(value.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdRewardAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                        remoteModel.setRewardStatus(jsonObject2.getBoolean("status"));
                                    Object value1 = jsonArray.get(1);
                                    JSONObject jsonObject3 = new JSONObject(value1.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdRewardAdId2(jsonObject3.getString("adId"));

                                }
                                else
                                {
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.get(0).toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdRewardAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                    remoteModel.setRewardStatus(jsonObject2.getBoolean("status"));

                                }
                            }
                        }

                        // App-open ad ids follow the same layout and rules.
                        if (obj.has("adAppOpen"))
                        {
                            JSONArray jsonArray = obj.getJSONArray("adAppOpen");
                            if (!jsonArray.isNull(0))
                            {
                                if (jsonArray.length() == 2)
                                {
                                    Object value = jsonArray.get(0);
                                    JSONObject jsonObject2 = new JSONObject(value.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdAppOpenAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                        remoteModel.setOpenAdStatus(jsonObject2.getBoolean("status"));
                                    Object value1 = jsonArray.get(1);
                                    JSONObject jsonObject3 = new JSONObject(value1.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdAppOpenAdId2(jsonObject3.getString("adId"));

                                }
                                else
                                {
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.get(0).toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdAppOpenAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                        remoteModel.setOpenAdStatus(jsonObject2.getBoolean("status"));

                                }
                            }
                        }
                        // Native ad ids follow the same layout too.
                        if (obj.has("adNative"))
                        {
                            JSONArray jsonArray = obj.getJSONArray("adNative");
                            if (!jsonArray.isNull(0))
                            {
                                if (jsonArray.length() == 2)
                                {
                                    Object value = jsonArray.get(0);

                                    JSONObject jsonObject2 = new JSONObject(value.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdNativeAdId1(jsonObject2.getString("adId"));
                                    Object value1 = jsonArray.get(1);
                                    JSONObject jsonObject3 = new JSONObject(value1.toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdNativeAdId2(jsonObject3.getString("adId"));
                                    // Unlike the other ad types, the native status is set after
                                    // both ids, though it still comes from the first entry.
                                    if (remoteModel!=null)
                                        remoteModel.setNativeStatus(jsonObject2.getBoolean("status"));

                                }
                                else
                                {
                                    JSONObject jsonObject2 = new JSONObject(jsonArray.get(0).toString());
                                    if (remoteModel!=null)
                                        remoteModel.setAdNativeAdId1(jsonObject2.getString("adId"));
                                    if (remoteModel!=null)
                                        remoteModel.setNativeStatus(jsonObject2.getBoolean("status"));

                                }
                            }
                        }
                    }
                    // The version fields below are read by checkAppVersion and the update dialog;
                    // each one is set only when its key is present.
                    if (obj.has("versionCheck"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setVersionCheck(obj.getBoolean("versionCheck"));
                    }
                    if (obj.has("versionCode"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setVersionCode(obj.getInt("versionCode"));
                    }
                    if (obj.has("versionName"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setVersionName(obj.getString("versionName"));
                    }
                    if (obj.has("versionDownloadUrl"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setVersionDownloadUrl(obj.getString("versionDownloadUrl"));
                    }
                    if (obj.has("versionForceUpdate"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setVersionForceUpdate(obj.getBoolean("versionForceUpdate"));
                    }
                    // The suspend flag, like versionForceUpdate, makes checkAppVersion show the
                    // update dialog with the later button disabled.
                    if (obj.has("isAppSuspend"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setAppSuspend(obj.getBoolean("isAppSuspend"));
                    }
                    if (obj.has("versionUpdateMsg"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setVersionUpdateMsg(obj.getString("versionUpdateMsg"));
                    }
                    if (obj.has("externalPrimaryAPI"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setExternalPrimaryAPI(obj.getString("externalPrimaryAPI"));
                    }
                    // This is read only when the value is an array. Its first element is taken as
                    // a string and parsed as an object, and only that object's "downloadUrl" is
                    // kept.
                    if (obj.has("versionUpdateMsgImage"))
                    {
                        Object value = obj.get("versionUpdateMsgImage");
                        if (value instanceof JSONArray)
                        {
                            if (!((JSONArray) value).isNull(0))
                            {
                                Object value2 = ((JSONArray)value).getString(0);
                                JSONObject jsonObject2 = new JSONObject((String) value2);
                                if (jsonObject2.has("downloadUrl") && remoteModel!=null)
                                    remoteModel.setVersionUpdateMsgImage(jsonObject2.getString("downloadUrl"));
                            }
                        }
                    }
                    // This is the address of the second request, which supplies custom ad
                    // settings.
                    if (obj.has("externalThirdAPI"))
                    {
                        if (remoteModel!=null)
                            remoteModel.setExternalThirdAPI(obj.getString("externalThirdAPI"));
                    }
                    if (AppState.isAdEnabled)
                    {
                        if (remoteModel!=null)
                            remoteModel.getExternalThirdAPI();
                        // The second request is skipped when the model or its address is null, or
                        // when the address is blank (only whitespace).
                        if (remoteModel==null || remoteModel.getExternalThirdAPI()==null
                                || StringsKt.isBlank((CharSequence) remoteModel.getExternalThirdAPI()))
                        {
                            z2 = false;
                        }
                        // A second endpoint may supply the custom ad settings
                        if (z2 && remoteModel!=null && remoteModel.getExternalThirdAPI().length() > 0)
                        {
                            (new RemoteRequestTask(appContext, 11011, remoteModel!=null ? remoteModel.getExternalThirdAPI() : null, null, new RemoteRequestTask.RequestListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onResponse(String str) throws JSONException {
                                    boolean z = false;

                                    if (str != null)
                                    {
                                        boolean z2 = StringsKt.isBlank((CharSequence) str) ? false : true;
                                        String str2 = str;
                                        if (z2)
                                        {
                                            z = str2.length() > 0;
                                            String str3 = str2;
                                            if (z)
                                            {
                                                JSONObject jsonObject = new JSONObject(str3);
                                                // The whole parsed body is logged at error level.
                                                Log.e(TAG, "parseJson: " + jsonObject);
                                                if (jsonObject.has("banner")) {
                                                    if (remoteModel!=null)
                                                        remoteModel.setBannerCustom(jsonObject.getString("banner"));
                                                }
                                                if (jsonObject.has("intrestial")) {
                                                    if (remoteModel!=null)
                                                        remoteModel.setInterstitialCustom(jsonObject.getString("intrestial"));
                                                }
                                                if (jsonObject.has("native")) {
                                                    if (remoteModel!=null)
                                                        remoteModel.setNativeCustom(jsonObject.getString("native"));
                                                }
                                                if (jsonObject.has("openapp")) {
                                                    if (remoteModel!=null)
                                                        remoteModel.setOpenAdCustom(jsonObject.getString("openapp"));
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(String str, int i2) {

                                }

                                @Override
                                public void onSuccess() {
                                    // The custom ad settings just read are stored with the rest of the config.
                                    MyApplication.Companion.getApplicationInstance().getPrefs().setRemoteConfig(new Gson().toJson(remoteModel));
                                }

                                @Override
                                public HashMap<String,String> getHeaders() {
                                    return null;
                                }

                                @Override
                                public RequestBody getCookieJar() {
                                    return null;
                                }
                            })).execute();
                        }
                    }
                } catch (JSONException e2) {
                    // Parsing errors are only printed; remoteModel keeps whatever was set before
                    // the bad key.
                    e2.printStackTrace();
                }
            } else {
                // Empty response: fall back to the configuration stored earlier
                MyApplication companion2 = MyApplication.Companion.getApplicationInstance();

                AppPreferences rewardPrefs3;
                String str3;
                // A null app instance, null prefs or null stored string each count as "no stored
                // config".
                if (companion2 == null || (rewardPrefs3 = companion2.getPrefs()) == null || (str3 = rewardPrefs3.getRemoteConfig()) == null) {
                    str3 = null;
                }
                z2 = !(str3 == null || str3.length() == 0);
                if (z2) {
                    try {
                        // loadModel rebuilds the model from the stored config. If it throws,
                        // remoteModel stays the empty model created at the top of onResponse.
                        remoteModel = MyApplication.Companion.loadModel();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else {
                    // With nothing stored, null makes onSuccess skip saving and the ad id swap,
                    // and checkAppVersion then goes straight to PerActivity.
                    remoteModel = null;
                }
            }
        }

        @Override
        public void onError(String str, int i2) {
           boolean configFetched1 = configFetched;
            if (!configFetched1)
            {
                // Retry once without the "cdn." prefix
                configFetched=true;
                // The retry reuses this same listener, so its failure comes back here with
                // configFetched already true.
                fetchAdConfig(true);
                return;
            }
            MyApplication companion = MyApplication.Companion.getApplicationInstance();
            boolean z = true;

            AppPreferences rewardPrefs;
            boolean z2 = true;
            String str2=null;
            if (companion != null)
            {
                 rewardPrefs = companion.getPrefs();
                if (rewardPrefs != null)
                {
                    str2 = rewardPrefs.getRemoteConfig();
                }
            }
            // A non-empty stored config clears z, which means "use the stored data".
            if (!(str2 == null || str2.length() == 0))
            {
                z = false;
            }
            if (!z)
            {
                // This is pre-set so that a failing loadModel still leaves a non-null model to
                // save.
                remoteModel=new RemoteModel();
                try {
                    remoteModel= MyApplication.Companion.loadModel();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // onSuccess is called directly here, so the stored model is saved again and the
                // normal terms and ads path follows.
                onSuccess();
                return;
            }
            // Nothing is stored, so remoteModel keeps its earlier value (null if no response ever
            // arrived) and checkAppVersion later sends the user to PerActivity.
            MyApplication companion2 = MyApplication.Companion.getApplicationInstance();
            // Terms count as accepted only when the app instance, the prefs and the stored
            // acceptance flag are all present and the flag is true.
            if (companion2 == null || (rewardPrefs = companion2.getPrefs()) == null || !rewardPrefs.isAcceptTerms()) {
                z2 = false;
            }
            if (z2) {
                showAds();
            } else {
                new DialogHelper(MySplashActivity.this).showTermsDialog();
            }

        }

        @Override
        public void onSuccess() {
            RemoteModel result = remoteModel;
            if (result != null) {
                String modelJson = new Gson().toJson(remoteModel);
                MyApplication companion = MyApplication.Companion.getApplicationInstance();
                AppPreferences prefs;
                if (companion != null && (prefs = companion.getPrefs()) != null) {
                    prefs.setRemoteConfig(modelJson);
                }
                try {
                    boolean useRemoteAdAppId = true;

                    // Premium users skip the ad app id swap entirely.
                    if (!AppState.isPremium) {
                        // Reads the manifest meta-data; the key for the ad app id comes from a
                        // string resource.
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = applicationInfo.metaData;
                        String oldAdAppId = bundle.getString(getResources().getString(R.string.str_old_ad_mob_key));
                        UiUtils.logDebug(TAG, "Old Ad Unit KEY ----> : " + oldAdAppId);

                        RemoteModel remoteModel2 = remoteModel;
                        // The remote id is used only when it is non-null, not the text "null", and
                        // non-empty.
                        if ((remoteModel2 != null ? remoteModel2.getAdAppId() : null) != null)
                        {
                            RemoteModel remoteModel3 = remoteModel;
                            if (!Intrinsics.areEqual(remoteModel3 != null ? remoteModel3.getAdAppId() : null,"null"))
                            {
                                RemoteModel remoteModel4 = remoteModel;

                                CharSequence remoteAdAppId = remoteModel4 != null ? remoteModel4.getAdAppId() : null;
                                if (remoteAdAppId != null && remoteAdAppId.length() > 0)
                                {

                                }
                                else
                                {
                                    useRemoteAdAppId = false;

                                }
                                // Replace the ad app id in the manifest meta-data with the remote one
                                if (useRemoteAdAppId) {
                                    // The remote id is written into the meta-data bundle under the
                                    // same key, then read back for the debug log.
                                    bundle.putString(getResources().getString(R.string.str_old_ad_mob_key), remoteModel != null ? remoteModel.getAdAppId() : null);
                                    String ad_new_key = bundle.getString(getResources().getString(R.string.str_old_ad_mob_key));
                                    UiUtils.logDebug(TAG, "New Ad Unit KEY ----> : " + ad_new_key);
                                }
                            }

                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Missing package info is only printed, and the flow still goes on to the
                    // terms check.
                    e.printStackTrace();
                }
            }
            MyApplication app = MyApplication.Companion.getApplicationInstance();
            boolean termsAccepted = false;

            AppPreferences prefs;
            // Accepted terms lead to an interstitial followed by the version check; otherwise
            // DialogHelper shows the terms dialog.
            if (app != null && (prefs = app.getPrefs()) != null && prefs.isAcceptTerms())
                termsAccepted = true;
            if (termsAccepted) {
                showAds();
            } else {
                new DialogHelper(MySplashActivity.this).showTermsDialog();
            }

        }

        @Override
        public HashMap<String,String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getCookieJar() {
            return null;
        }
    };

    /**
     * Decides between the update dialog and moving on. A null model goes to PerActivity. A forced
     * update or a suspended app shows the dialog whatever the version numbers are. Otherwise the
     * remote version is compared only when versionCheck is on.
     */
    private final void checkAppVersion()
    {
       RemoteModel remoteModel2 = remoteModel;
        if (remoteModel2!=null) {
            boolean z2 = true;
            if (!remoteModel2.getVersionForceUpdate() && !remoteModel2.getAppSuspend()) {
                StringBuilder sb = new StringBuilder();

                // Logs this build's built-in name and code as "2.0__-__17".
                sb.append("2.0");
                sb.append("__-__");
                sb.append(17);
                UiUtils.logDebug("version1234_default", sb.toString());
                if (remoteModel2.getVersionCheck()) {
                    String versionName = remoteModel2.getVersionName();
                    // z3 is true for a null or blank name, and z2 stays true only in that case.
                    // That short-circuits the test below before str.length() can meet a null.
                    boolean z3 = versionName == null || StringsKt.isBlank((CharSequence) versionName);
                    String str = versionName;
                    if (!z3) {
                        z2 = false;
                    }
                    // Versions are compared with this build's own name "2.0" and code 17. An
                    // update is offered only when the remote name is non-blank, the remote code is
                    // above 17 and the remote name is above 2.0. For example, code 18 with name
                    // "2.1" shows the dialog, while code 18 with "2.0" does not. Names are compared
                    // part by part as numbers, so "2.10" is above "2.9" and "2.0.1" above "2.0".
                    if (z2 || !(str.length() > 0) || (remoteModel2.getVersionCode() <= 17 && Intrinsics.areEqual(remoteModel2.getVersionName(), "2.0")) || remoteModel2.getVersionCode() <= 17 || !(compareVersionNames(remoteModel2.getVersionName(), "2.0") > 0)) {
                        openPerActivity();
                        return;
                    } else {
                        showUpdateFlow();
                        return;
                    }
                }
                // This is reached only with versionCheck off, so the first test holds and the
                // splash moves on.
                if (!remoteModel2.getVersionCheck() || remoteModel2.getVersionCode() <= 17) {
                    openPerActivity();
                    return;
                } else {
                    showUpdateFlow();
                    return;
                }
            } else {
                // A forced update or a suspended app shows the dialog with no version comparison.
                showUpdateFlow();
            }
        }else {
            openPerActivity();
        }
    }

    /** Compares dotted version names part by part: a part counts by its leading digits, a missing one as 0. */
    private static int compareVersionNames(String a, String b) {
        // Both names are trimmed and split on dots; for example "2.10" becomes the parts 2 and 10.
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Everything from the first non-digit on is removed, so "3b" becomes "3", and "rc1"
            // becomes "", which counts as 0.
            String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "", q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
            // A digit run too long for a long makes Long.parseLong throw NumberFormatException.
            int c = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            // The first part that differs decides the result: for "2.1" against "2.0", 1 against 0
            // gives a positive result.
            if (c != 0) return c;
        }
        // Names are equal only when every part is numerically equal, so "2" and "02.0" both equal
        // "2.0".
        return 0;
    }

    /**
     * Starts the config request with id 11011 and the shared listener. With stripCdn true, every
     * "cdn." in the address is removed (case-sensitive) before the request is made.
     */
    private final void fetchAdConfig(boolean stripCdn) {
        RemoteRequestTask remoteRequestTask = new RemoteRequestTask(appContext, 11011,
                stripCdn ? StringsKt.replace("https://cdn.app.remote-config.example/api.php?id=5", "cdn.", "", false) : "https://cdn.app.remote-config.example/api.php?id=5",
                null, this.adRequestCallback);
        remoteRequestTask.execute();
    }
    private final void showUpdateFlow() {
        // The dialog is built on appContext, which is the splash itself.
        showUpdateDialog(appContext);
    }

    public final void showUpdateDialog(Context context) {
        // A dialog still showing from an earlier call is dismissed before the new one replaces the
        // field.
        Dialog dialog = this.updateDialog;

        if (dialog != null) {
            Dialog dialog2 = this.updateDialog;
            if (dialog2 != null && dialog2.isShowing()) {
                Dialog dialog3 = this.updateDialog;
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
            }
        }


        // A null context means no dialog. Every view lookup then yields null, and the method ends
        // without showing anything.
        updateDialog = context == null ? null : new Dialog(context, R.style.ThemeDialog);
        if (updateDialog!=null)
        {
            updateDialog.setContentView(R.layout.dialog_update_app);
        }
        if (updateDialog!=null)
            updateDialog.setCancelable(false);
        TextView textView = (updateDialog == null) ? null : (TextView) updateDialog.findViewById(R.id.txtUpdateMessage);
        View view2 = (updateDialog == null) ? null : updateDialog.findViewById(R.id.btnUpdate);
        View view3 = (updateDialog == null) ? null : updateDialog.findViewById(R.id.btnLater);
        // Reads the stored config rather than remoteModel, which is why onSuccess must save the
        // model before the flow reaches this point.
        RemoteModel orModel = MyApplication.Companion.loadModel();
        if (orModel != null) {
            if (view3 != null) {
                // The later button is disabled for a forced update or a suspended app, leaving the
                // update button as the only way forward.
                view3.setEnabled(!orModel.getVersionForceUpdate() && !orModel.getAppSuspend());
            }
            String msg = orModel.getVersionUpdateMsg();
            boolean isEmpty = msg == null || StringsKt.isBlank((CharSequence) msg);
            // The message is shown only when the stored message is non-blank; otherwise the
            // layout's own text stays.
            if (!isEmpty) {
                String versionUpdateMsg = orModel.getVersionUpdateMsg();
                Intrinsics.checkNotNull(versionUpdateMsg);
                if (versionUpdateMsg.length() > 0 && textView != null) {
                    RemoteModel loadedModel = MyApplication.Companion.loadModel();
                    textView.setText("" + (loadedModel == null ? null : loadedModel.getVersionUpdateMsg()));
                }
            }
        }

        // The update button starts out highlighted and the later button does not.
        if (view3 != null) {
            view3.setSelected(false);
        }
        if (view2 != null) {
            view2.setSelected(true);
        }

        if (view3 != null)
            view3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (view3 != null) {
                        view3.setSelected(true);
                    }
                    if (view2 != null) {
                        view2.setSelected(false);
                    }
                    // Returning false lets the click listener still run after the highlight
                    // switches to the touched button.
                    return false;
                }
            });
        if (view2 != null)
            view2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (view3 != null) {
                        view3.setSelected(false);
                    }
                    if (view2 != null) {
                        view2.setSelected(true);
                    }
                    return false;
                }
            });

        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Later closes the dialog and continues to the main screen.
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    openPerActivity();
                }
            });
        }
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                    Unit unit;
                    // unit stays null only when remoteModel is null, and that case also continues
                    // to PerActivity.
                    if (remoteModel == null) {
                        unit = null;
                    } else {
                        // A missing or empty download link continues to the main screen instead of
                        // opening anything.
                        if (remoteModel.getVersionDownloadUrl() == null || remoteModel.getVersionDownloadUrl().length() == 0) {
                            openPerActivity();
                        } else {
                            try {
                                // Request code 100 is used. The splash is not finished here, so it
                                // stays underneath the opened page and checks again on return.
                                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(remoteModel.getVersionDownloadUrl())), updateRequestCode);
                            } catch (ActivityNotFoundException e) {
                                // When no app can handle the download link, the store page for the
                                // app's package is opened instead, with the same request code.
                                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.samsung.smart.remotecontrol.cast")), updateRequestCode);
                            }
                        }
                        unit = Unit.INSTANCE;
                    }
                    if (unit == null) {
                        openPerActivity();
                    }
                }
            });
        }
        Window window = null;
        if (updateDialog!=null)
            window = updateDialog.getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT for both width and height, so the dialog fills the window.
            window.setLayout(-1, -1);
        }
        if (updateDialog != null) {
            updateDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the update page: the version check runs again, so the update dialog shows
        // again or the splash moves on.
        if (requestCode == updateRequestCode) {
            checkAppVersion();
        }
    }

    public final void openPerActivity() {
        // The splash finishes after starting the main screen, so Back does not return to it; every
        // branch of the version check ends here or in the update dialog.
        startActivity(new Intent(appContext, PerActivity.class));
        finish();
    }

    public final void showAds() {
        // After the interstitial flow reports back, the version check decides the next screen.
        AdsHelper.controller.showInterstitial(this, true, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                Log.e(TAG, "openAds: -----------------------Ads2");
                checkAppVersion();
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns the splash instance stored by the most recent onCreate, or null before any
         * splash was created.
         */
        public final Context getAppContext() {
            return MySplashActivity.appContext;
        }

        public final String getTag() {
            return MySplashActivity.TAG;
        }
    }
}
