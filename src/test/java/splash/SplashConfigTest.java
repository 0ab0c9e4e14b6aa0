package splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Job 1: the splash fetches its remote configuration from the configuration-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashConfigTest {
    private final Splash splash = new Splash();

    @After
    public void tearDown() {
        splash.close();
        AppState.isAdEnabled = true;
    }

    @Test
    public void fetchedConfigurationIsParsedAndSavedThenTheTermsShow() throws Exception {
        String json = "{\"adAppId\":\"ca-app-pub-1~1\",\"appPrivacyUrl\":\"NULL\","
                + "\"adBanner\":[{\"adId\":\"b1\",\"status\":true},\"{\\\"adId\\\":\\\"b2\\\",\\\"status\\\":false}\"],"
                + "\"adNative\":[{\"adId\":\"n1\",\"status\":true}],"
                + "\"versionCheck\":true,\"versionCode\":18,\"versionName\":\"2.1\",\"versionUpdateMsg\":\"New\"}";
        splash.serve(json);
        splash.launchAndWaitForDialog();
        assertTrue(Splash.dialogHas(R.id.accept_term));
        RemoteModel saved = MyApplication.loadModel();
        assertEquals("b1", saved.getAdBannerAdId1());
        assertEquals("b2", saved.getAdBannerAdId2());
        assertTrue(saved.getBannerStatus());
        assertEquals("n1", saved.getAdNativeAdId1());
        assertEquals("", saved.getPrivacyPolicy());
        assertEquals(18, saved.getVersionCode());
        assertEquals("2.1", saved.getVersionName());
        assertEquals("New", saved.getVersionUpdateMsg());

        // With ads off, the ad arrays are not read; the rest is.
        AppState.isAdEnabled = false;
        splash.launchAndWaitForDialog();
        assertNull(MyApplication.loadModel().getAdBannerAdId1());
        assertEquals(18, MyApplication.loadModel().getVersionCode());
    }

    @Test
    public void unreachableHostEmptyBodyAndNonJsonBodyTakeTheirPaths() throws Exception {
        AppPreferences prefs = MyApplication.getApplicationInstance().getPrefs();
        // Nothing listening: both hosts refuse at once (within the wait's bound), nothing is saved
        // and the terms show.
        splash.launchAndWaitForDialog();
        assertTrue(Splash.dialogHas(R.id.accept_term));
        assertEquals("", prefs.getRemoteConfig());

        // An empty body fails on cdn.*, is retried once on the host without "cdn.", and then the
        // saved configuration drives the flow: here, to the update dialog.
        prefs.setRemoteConfig("{\"versionCheck\":true,\"versionCode\":18,\"versionName\":\"2.1\"}");
        prefs.setAcceptTerms(true);
        splash.serve("");
        splash.launchAndWaitForDialog();
        assertEquals(Arrays.asList("cdn.app.remote-config.example", "app.remote-config.example"), splash.requests);
        assertTrue(Splash.dialogHas(R.id.txtUpdateMessage));

        // A body that is not JSON is a response: the empty model it leaves replaces the saved one,
        // and with no version to check the permission screen opens.
        splash.serve("not json");
        splash.launchAndWaitFor(() -> splash.activity.isFinishing() && !splash.requests.isEmpty());
        assertEquals(1, splash.requests.size());
        assertEquals(0, MyApplication.loadModel().getVersionCode());
    }

    @Test
    public void aModelRebuiltFromAParcelKeepsEveryField() throws Exception {
        RemoteModel model = new RemoteModel();
        for (Field field : RemoteModel.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == String.class) field.set(model, field.getName());
        }
        model.setVersionCode(18);
        model.setVersionForceUpdate(true);
        model.setBannerStatus(true);
        model.setRewardStatus(true);
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(new Gson().toJson(model), new Gson().toJson(RemoteModel.CREATOR.createFromParcel(parcel)));
    }
}
