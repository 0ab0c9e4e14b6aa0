/*
 * Runs the start screens under Robolectric with native graphics: the splash with its terms sheet
 * and update dialog, which are fed by configurations served through the shared Splash helper, then
 * the permission screen and its ad slots. Each test sets preferences or serves a JSON body,
 * launches a screen and presses views by id. It then checks the next dialog or the next intent
 * recorded by the application shadow. After each test Splash is closed and activity checking is
 * switched off again, because some tests switch it on so that unresolved intents throw.
 */
package splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.PerActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import start.AppStart;

/** Jobs 2 to 5: the terms sheet, the version check and update dialog, the permission screen, ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {
    /**
     * The link served as the download URL; in the suspended case the started intent must carry
     * exactly this as its data.
     */
    private static final String DOWNLOAD = "https://app.remote-config.example/download/2.1";
    private final Splash splash = new Splash();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences the splash reads; tests that set accepted terms here make the flow go past
     * the terms sheet.
     */
    private final AppPreferences prefs = MyApplication.getApplicationInstance().getPrefs();

    @After
    public void tearDown() {
        splash.close();
        // Switches off the resolution check that some tests turn on, so that startActivity in a
        // later test does not throw.
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void termsSheetLinksExitsAndOnAcceptGoesOnThroughTheAdStepToTheVersionCheck() throws Exception {
        splash.serve("{\"appPrivacyUrl\":\"https://app.remote-config.example/privacy.html\","
                + "\"versionCheck\":true,\"versionCode\":18,\"versionName\":\"2.1\"}");
        splash.launchAndWaitForDialog();
        Dialog terms = ShadowDialog.getLatestDialog();
        // The privacy link must start an intent whose data is the URL served as appPrivacyUrl.
        terms.findViewById(R.id.txtHyperText).performClick();
        assertEquals(Uri.parse("https://app.remote-config.example/privacy.html"), shadowOf(app).getNextStartedActivity().getData());
        terms.findViewById(R.id.txtExit).performClick();
        assertTrue(splash.activity.isFinishing());

        // The splash is launched a second time because exit finished the first one.
        splash.launchAndWaitForDialog();
        terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.accept_term)).setChecked(true);
        terms.findViewById(R.id.btnGetStarted).performClick();
        assertTrue(prefs.isAcceptTerms());
        Splash.waitFor(() -> Splash.dialogHas(R.id.txtUpdateMessage));
    }

    @Test
    public void startShowsTheUpdateDialogForANewerVersionAndThePermissionScreenOtherwise() throws Exception {
        prefs.setAcceptTerms(true);
        // The body is read from an example file whose path is relative to the directory the tests
        // run in.
        splash.serve(new String(Files.readAllBytes(Paths.get("stubs/config-server/examples/update-available.json"))));
        List<String> screens = AppStart.run(60);
        assertTrue(screens.toString(), screens.contains("MySplashActivity + dialog with txtUpdateMessage"));
        View later = ShadowDialog.getLatestDialog().findViewById(R.id.btnLater);
        // For a plain update Later is enabled, and pressing it goes on to the permission screen.
        assertTrue(later.isEnabled());
        later.performClick();
        assertEquals(PerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the up-to-date example no update dialog comes up, so the last screen is the
        // permission screen.
        splash.serve(new String(Files.readAllBytes(Paths.get("stubs/config-server/examples/up-to-date.json"))));
        screens = AppStart.run(60);
        assertEquals(screens.toString(), "PerActivity", screens.get(screens.size() - 1));
    }

    @Test
    public void updateDialogButtonsFollowTheConfiguration() throws Exception {
        prefs.setAcceptTerms(true);
        // Forced update: Later disabled; an empty download URL goes on.
        splash.serve("{\"versionForceUpdate\":true,\"versionDownloadUrl\":\"\"}");
        View later = launchToUpdateDialogAndPressUpdate();
        assertFalse(later.isEnabled());
        assertEquals(PerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Suspended app: Later disabled; Update opens the download URL.
        splash.serve("{\"isAppSuspend\":true,\"versionDownloadUrl\":\"" + DOWNLOAD + "\"}");
        later = launchToUpdateDialogAndPressUpdate();
        assertFalse(later.isEnabled());
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(DOWNLOAD), download.getData());
        // Back from the download page: the update dialog shows again.
        Dialog left = ShadowDialog.getLatestDialog();
        // Robolectric delivers the download intent's result as cancelled. The splash must then
        // show a fresh update dialog, different from the one kept in left.
        shadowOf(splash.activity).receiveResult(download, Activity.RESULT_CANCELED, null);
        Splash.waitFor(() -> ShadowDialog.getLatestDialog() != left && Splash.dialogHas(R.id.txtUpdateMessage));

        // No activity opens the download URL: the store page opens instead.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.samsung.smart.remotecontrol.cast"));
        // Only the store intent is given an activity that resolves it. With activity checks on,
        // starting the download intent throws, and the store intent is used in its place.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        shadowOf(app).checkActivities(true);
        splash.serve("{\"versionCheck\":true,\"versionCode\":18,\"versionName\":\"2.1\",\"versionDownloadUrl\":\"" + DOWNLOAD + "\"}");
        later = launchToUpdateDialogAndPressUpdate();
        // Later stays enabled here because neither a forced update nor a suspension is served.
        assertTrue(later.isEnabled());
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());

        // Names are compared part by part: 2.0.1 is above 2.0.
        splash.serve("{\"versionCheck\":true,\"versionCode\":18,\"versionName\":\"2.0.1\"}");
        splash.launchAndWaitForDialog();
        assertTrue(Splash.dialogHas(R.id.txtUpdateMessage));

        // A newer code whose name is not above 2.0 is no update.
        splash.serve("{\"versionCheck\":true,\"versionCode\":18,\"versionName\":\"2.0\"}");
        splash.launchAndWaitFor(() -> splash.activity.isFinishing());
        assertEquals(PerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Launches the splash, checks that the new dialog is the update dialog, presses Update, and
     * returns Later from that same dialog so the caller can check whether it was enabled.
     */
    private View launchToUpdateDialogAndPressUpdate() throws Exception {
        splash.launchAndWaitForDialog();
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update.findViewById(R.id.txtUpdateMessage));
        update.findViewById(R.id.btnUpdate).performClick();
        return update.findViewById(R.id.btnLater);
    }

    @Test
    public void permissionScreenAsksForStorageAndOpensHomeWhenGranted() throws Exception {
        // The three media permissions are requested together, and this result denies all three.
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        PerActivity activity = Robolectric.buildActivity(PerActivity.class).setup().get();
        activity.findViewById(R.id.permissionButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(media, asked.requestedPermissions);

        // A denial shows a dialog that explains the request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explain.isShowing());
        // With the rationale flag set for the first permission, the positive button closes the
        // dialog and asks again for the same three permissions.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(media[0], true);
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(explain.isShowing());
        assertArrayEquals(media, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Denied for good ("don't ask again"): the dialog opens the app's settings page.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(media[0], false);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Granted there: home opens once, whatever the number of permissions.
        shadowOf(app).clearNextStartedActivities();
        // new int[3] holds three zeros, which equal PERMISSION_GRANTED, and the shadow grants the
        // permissions too. Home must start exactly once, so a second getNextStartedActivity
        // returns null.
        shadowOf(app).grantPermissions(media);
        activity.onRequestPermissionsResult(asked.requestCode, media, new int[3]);
        assertEquals(RemoteHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoFillTheNativeSlotsHideAndNoAppOpenAdShows() throws Exception {
        // The screen is only created, not yet started: the shimmer shows and the template is
        // invisible.
        ActivityController<PerActivity> screen = Robolectric.buildActivity(PerActivity.class).create();
        View shimmer = screen.get().findViewById(R.id.shimmerLayout);
        View template = screen.get().findViewById(R.id.myTemplate);
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        assertEquals(View.INVISIBLE, template.getVisibility());
        screen.start().resume().visible();
        // After 1600 ms of looper time with no ad filled, the shimmer and the template are both
        // gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, shimmer.getVisibility());
        assertEquals(View.GONE, template.getVisibility());

        // The process came to the foreground on this screen: the app-open manager found no ad.
        assertFalse(MyApplication.getApplicationInstance().getAppOpenManager().isAdAvailable());
        // No dialog of any kind has been shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
