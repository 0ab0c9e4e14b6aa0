/*
 * Drives the app's media screens (StorageActivity) under Robolectric against a StandInTv that
 * listens at TV_ADDRESS and records each line it receives. setUp gives every test fresh host state
 * through Phone.setUp and a running TV. tearDown undoes both and clears "castsdk.tv.addresses",
 * the property the tests set to choose which TV addresses a search reports. Tests move through the
 * screens with Phone's helpers, which pump the main looper while network work runs on other
 * threads. They then check cast-button visibility, the device sheet's rows, bound service
 * connections and the intents started when media rows are tapped.
 */
package media;

import static media.Phone.app;
import static media.Phone.latestDialog;
import static media.Phone.open;
import static media.Phone.openRow;
import static media.Phone.row;
import static media.Phone.text;
import static media.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.ImagePlayerActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.VideoPlayActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.service.CastDeviceSearchServices;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import standin.tv.StandInTv;

/** The media screens' cast buttons and taps on media, with a stand-in TV on 127.0.0.41. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MediaCastTest {
    /**
     * The TV started in setUp takes this address, and the first test lists it for the search; the
     * sheet test adds a second TV at 127.0.0.42.
     */
    private static final String TV_ADDRESS = "127.0.0.41";
    private StandInTv tv;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // The TV runs in every test, but a search only reports it once a test lists its address in
        // the property; the unbinding and tapping tests never set it.
        tv = new StandInTv("--name", "Samsung Living", "--address", TV_ADDRESS);
        tv.start();
    }

    @After
    public void tearDown() {
        Phone.tearDown();
        tv.stop();
        // System properties outlive each Robolectric application, so an address list left here
        // would leak into the next test.
        System.clearProperty("castsdk.tv.addresses");
    }

    @Test
    public void castOffPicksAFoundTvAndStopCastingDisconnectsIt() throws Exception {
        // Listing the address before the home screen starts lets that screen's search find the TV;
        // the wait below holds until the application's device list is non-empty.
        System.setProperty("castsdk.tv.addresses", TV_ADDRESS);
        Phone.start(RemoteHomeActivity.class, new Intent(app, RemoteHomeActivity.class));
        waitFor(() -> !MyApplication.Companion.getApplicationInstance().getDevices().isEmpty());
        StorageActivity screen = open("Images", R.string.menu_images);

        // A device is already found here, so tapping castOffButton shows the device sheet at once;
        // in the other tests, with none found, a dialog with btnSearchDevice comes first.
        screen.getViewBinding().castOffButton.performClick();
        Phone.idle();
        // The sheet is looked up among the screen's fragments by type, and findFirst().get() fails
        // the test if it was never added.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StorageActivity.DeviceListDialogFragment).findFirst().get();
        // Only one TV was found, so the list's first child is its row, and tapping that row starts
        // the connection.
        View found = ((RecyclerView) sheet.getDialog().findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Samsung Living", text(found, R.id.device_name));
        found.performClick();
        // Connecting finishes off the main thread, so the test polls until castOnButton shows; by
        // then castOffButton is gone and AppState.connectedDevice reports connected.
        waitFor(() -> screen.getViewBinding().castOnButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.getViewBinding().castOffButton.getVisibility());
        assertTrue(AppState.connectedDevice.isConnected());
        // The TV's received lines serve as the failure message; a line ending in ": connected"
        // shows the TV saw the session open.
        assertTrue(tv.received().toString(), tv.received().stream().anyMatch(line -> line.endsWith(": connected")));

        screen.getViewBinding().castOnButton.performClick();
        // Stopping asks for confirmation, and dialogYes swaps the buttons back right away, while
        // the TV's ": disconnected" line arrives later over the network, hence the waitFor.
        latestDialog().findViewById(R.id.dialogYes).performClick();
        assertEquals(View.VISIBLE, screen.getViewBinding().castOffButton.getVisibility());
        waitFor(() -> tv.received().stream().anyMatch(line -> line.endsWith(": disconnected")));
    }

    @Test
    public void castSheetListsWhatItsOwnSearchFindsOneRowPerTv() throws Exception {
        // A second TV for this test only; the finally block stops it even when an assertion fails.
        StandInTv den = new StandInTv("--name", "Samsung Den", "--address", "127.0.0.42");
        den.start();
        // The host reports the search service running, as it is while the home screen searches.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CastDeviceSearchServices.class);
        // The ActivityManager shadow reports only the services set here, so the sheet sees exactly
        // the search service as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        try {
            StorageActivity screen = open("Images", R.string.menu_images);
            screen.getViewBinding().castOffButton.performClick();
            // With no TV found, the cast button shows a dialog; its btnSearchDevice opens the
            // sheet, which starts a search of its own.
            latestDialog().findViewById(R.id.btnSearchDevice).performClick();
            Phone.idle();
            DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof StorageActivity.DeviceListDialogFragment).findFirst().get();
            RecyclerView rows = sheet.getDialog().findViewById(R.id.recyclerView);
            // The address property is still unset, so after 1.5 s of looper time the sheet's
            // search has ended with nothing: the no-devices view shows and the animation is
            // hidden.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(View.VISIBLE, sheet.getDialog().findViewById(R.id.linearNoDevicesFound).getVisibility());
            assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.animationView).getVisibility());

            // The TVs come on and the sheet searches again, then again with the order they answer in swapped.
            System.setProperty("castsdk.tv.addresses", TV_ADDRESS + ",127.0.0.42");
            // With both addresses listed, a refresh must lay out exactly two rows.
            sheet.getDialog().findViewById(R.id.refreshFloatBtn).performClick();
            waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 2);
            // Reversing the address order and refreshing again checks that the rows follow the new
            // answer order and are replaced, not appended: still one row per TV, and the adapter's
            // count, not just the laid-out children, is 2.
            System.setProperty("castsdk.tv.addresses", "127.0.0.42," + TV_ADDRESS);
            sheet.getDialog().findViewById(R.id.refreshFloatBtn).performClick();
            waitFor(() -> rows.getChildCount() == 2 && "Samsung Den".equals(text(rows.getChildAt(0), R.id.device_name)));
            assertEquals("Samsung Living", text(rows.getChildAt(1), R.id.device_name));
            assertEquals(2, rows.getAdapter().getItemCount());
        } finally {
            den.stop();
        }
    }

    @Test
    public void leavingTheScreenUnbindsTheSearchThatItsSheetStarted() {
        // Built directly instead of through Phone.start, so the screen is not in Phone's list and
        // this test can destroy it itself.
        ActivityController<StorageActivity> screen = Robolectric.buildActivity(StorageActivity.class,
                StorageActivity.createIntent(app, app.getString(R.string.menu_images), "Images")).setup();
        screen.get().getViewBinding().castOffButton.performClick();
        latestDialog().findViewById(R.id.btnSearchDevice).performClick();
        Phone.idle();
        // The sheet's search makes exactly one bound connection on the application; destroying the
        // screen must leave none.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void tappingMediaAsksForATvWithoutOneAndOpensThePlayerWithOne() throws Exception {
        StorageActivity images = open("Images", R.string.menu_images);
        // openRow enters the Camera album and waits until cat.jpg shows; Movies is opened the same
        // way, while the Audios screen lists tracks with no folder step.
        openRow(images, "Camera", "cat.jpg");
        StorageActivity videos = open("Videos", R.string.menu_videos);
        openRow(videos, "Movies", "trip.mp4");
        StorageActivity tracks = open("Audios", R.string.menu_audios);
        StorageActivity[] screens = {images, videos, tracks};
        String[] tapped = {"beach.jpg", "trip.mp4", "rain.mp3"};
        // With no connected device, tapping each media row shows the search dialog;
        // btnSearchDevice then opens the sheet and no player activity starts.
        for (int i = 0; i < 3; i++) {
            row(screens[i], tapped[i]).performClick();
            latestDialog().findViewById(R.id.btnSearchDevice).performClick();
            Phone.idle();
            assertTrue(screens[i].getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof StorageActivity.DeviceListDialogFragment));
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
        }

        // The device is built from a config string and connected directly, with no search; storing
        // it in AppState.connectedDevice makes the screens treat a TV as present.
        ConnectableDevice device = ConnectableDevice.createFromConfigString(TV_ADDRESS, "Samsung Living", "StandIn", "ST-1");
        device.connect();
        waitFor(device::isConnected);
        AppState.connectedDevice = device;
        String[] players = {ImagePlayerActivity.class.getName(), VideoPlayActivity.class.getName(), VideoPlayActivity.class.getName()};
        String[] types = {"images", "video", "audio"};
        // These are the tapped files' indices under newest-first order by date added: cat before
        // beach, party before trip, and sea, wind, then rain. That gives 2 for rain.mp3 only if
        // memo.m4a, the newest audio row, is not in the list.
        int[] positions = {1, 1, 2};
        for (int i = 0; i < 3; i++) {
            row(screens[i], tapped[i]).performClick();
            Intent player = shadowOf(screens[i]).getNextStartedActivity();
            assertEquals(players[i], player.getComponent().getClassName());
            assertEquals(types[i], player.getStringExtra("media_type"));
            assertEquals(positions[i], player.getIntExtra("position", -1));
        }

        StorageActivity clips = open("Videos", R.string.menu_videos);
        openRow(clips, "Movies", "trip.mp4");
        // With the search field filtering the rows, the "position" extra must still index
        // AppState.mediaList at the tapped file.
        clips.getViewBinding().searchField.setText("tri");
        Phone.idle();
        row(clips, "trip.mp4").performClick();
        int position = shadowOf(clips).getNextStartedActivity().getIntExtra("position", -1);
        assertEquals("trip.mp4", AppState.mediaList.get(position).getMedia_name());
    }
}
