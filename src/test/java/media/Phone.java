/*
 * Prepares the host side for the media tests and gives them helpers that drive the screens. setUp
 * turns Wi-Fi on and starts CastDeviceSearchServices, registering its binder for binds to its
 * intent. It then installs PhoneMedia as the media provider and writes ten small files, each with
 * a provider row. tearDown destroys every screen opened through start, releases and destroys the
 * service, and resets the static fields in RemoteHomeActivity.ConnectionController, PhoneMedia,
 * AppState and StorageActivity that would otherwise carry into the next test. The remaining
 * helpers find views by the text they show and advance the main looper; waitFor polls while work
 * on other threads finishes, and setUp must run before any of them.
 */
package media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.service.CastDeviceSearchServices;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import start.AppStart;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the media tests (Wi-Fi, the phone's media files behind the media provider's
 * stand-in) and the driving of the screens.
 */
final class Phone {
    /** This test's application (each test gets a new one). */
    static Application app;
    /**
     * Controllers from start, in opening order; tearDown destroys and clears them.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The next _ID for add; tearDown does not reset it.
     */
    private static int nextId = 1;
    private static ServiceController<CastDeviceSearchServices> searchService;

    private Phone() {
    }

    /** Wi-Fi on, and the media: two image albums, a video folder and three tracks (and a memo with no duration). */
    static void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppStart.setWifi(app, true);
        // The system creates the search service when the app starts it, and hands its binder to
        // whoever binds to it.
        Intent search = new Intent(app, CastDeviceSearchServices.class);
        // startCommand(0, 1) delivers one start with flags 0 and start id 1; the shadow then
        // answers every bindService for this intent with this same instance's binder.
        searchService = Robolectric.buildService(CastDeviceSearchServices.class, search).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(search,
                new ComponentName(app, CastDeviceSearchServices.class), searchService.get().onBind(search));
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
        // Arguments are table, path, bucket, folder, seconds added, MIME type, duration in ms and
        // artist. In Camera, cat.jpg is newest, then beach.jpg, then dog.jpg; 3_723_000 ms is 1 h
        // 2 min 3 s.
        add("images", "DCIM/Camera/beach.jpg", 1, "Camera", 1700000200, "image/jpeg", null, null);
        add("images", "DCIM/Camera/cat.jpg", 1, "Camera", 1700000300, "image/jpeg", null, null);
        add("images", "DCIM/Camera/dog.jpg", 1, "Camera", 1700000100, "image/jpeg", null, null);
        add("images", "Pictures/Screenshots/menu.png", 2, "Screenshots", 1700000150, "image/png", null, null);
        add("video", "Movies/trip.mp4", 3, "Movies", 1700000400, "video/mp4", 65_000L, null);
        add("video", "Movies/party.mp4", 3, "Movies", 1700000500, "video/mp4", 3_723_000L, null);
        add("audio", "Music/rain.mp3", 4, "Music", 1700000600, "audio/mpeg", 185_000L, "Alpha");
        add("audio", "Music/wind.mp3", 4, "Music", 1700000700, "audio/mpeg", 61_000L, "Beta");
        add("audio", "Music/sea.mp3", 4, "Music", 1700000800, "audio/mpeg", 3_000L, "Gamma");
        // The only row with neither duration nor artist; it is also the newest audio row.
        add("audio", "Recordings/memo.m4a", 5, "Recordings", 1700000900, "audio/mp4", null, null);
    }

    private static void add(String type, String path, int bucket, String folder, long added, String mime,
                            Long duration, String artist) throws IOException {
        // The files sit under the app's external files directory, so every DATA path names a real
        // file, each holding 4 bytes, which makes SIZE 4.
        File file = new File(app.getExternalFilesDir(null), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        ContentValues row = new ContentValues();
        // The first setUp numbers its rows 1 to 10 in the order added.
        row.put(MediaStore.MediaColumns._ID, nextId++);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // Stored as text; PhoneMedia.query compares the text form of the stored value with the
        // selection argument.
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(bucket));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder);
        row.put(MediaStore.MediaColumns.DATE_ADDED, added);
        // DATE_ADDED is in seconds, and DATE_TAKEN in ms derives from it: 1700000200 becomes
        // 1700000200000.
        row.put(MediaStore.MediaColumns.DATE_TAKEN, added * 1000);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // Null duration or artist is stored as null, and the cursor then returns null in that
        // column.
        row.put(MediaStore.MediaColumns.DURATION, duration);
        row.put(MediaStore.MediaColumns.ARTIST, artist);
        PhoneMedia.add(type, row);
    }

    static void tearDown() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
        searchService.get().release();
        searchService.destroy();
        // These static fields keep their values across tests, so each returns to a starting value;
        // adIntervalCount goes back to 5.
        RemoteHomeActivity.ConnectionController.setServiceBound(false);
        RemoteHomeActivity.ConnectionController.getTvList().clear();
        RemoteHomeActivity.ConnectionController.getDiscoveredList().clear();
        PhoneMedia.clear();
        AppState.connectedDevice = null;
        AppState.castingActive = false;
        AppState.mediaList = null;
        AppState.mediaSelection = new ArrayList<>();
        AppState.adIntervalCount = 5;
        AppState.pendingCount = 0;
        StorageActivity.devices = new ArrayList<>();
        StorageActivity.discoveredDevices = new ArrayList<>();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, then the controller is kept
        // for tearDown to destroy.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** StorageActivity as a Content tile opens it, once its list (or its empty state) is shown. */
    static StorageActivity open(String fragment, int title) throws InterruptedException {
        StorageActivity activity = start(StorageActivity.class, StorageActivity.createIntent(app, app.getString(title), fragment));
        // Returns once rows show or the linear_no_media view is visible, so a screen with no media
        // does not time out.
        waitFor(() -> names(activity).size() > 0 || activity.findViewById(R.id.linear_no_media).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The rows shown, by the name each shows. */
    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A missing or hidden list yields an empty list without advancing the looper.
        if (list == null || list.getVisibility() != View.VISIBLE) return names;
        // Runs pending layout so the children reflect the adapter's latest data.
        idle();
        // Only rows laid out as children are read, so rows scrolled out of view are missed.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.bucket_folder_name));
        return names;
    }

    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Unlike names, this reads the children without idling first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.bucket_folder_name))) return list.getChildAt(i);
        }
        // The failure message lists the names shown, to see what was there instead.
        throw new AssertionError("no row " + name + " in " + names(activity));
    }

    /** Taps a row and waits for the list to change to one that shows the given name. */
    static void openRow(Activity activity, String name, String expected) throws InterruptedException {
        row(activity, name).performClick();
        waitFor(() -> names(activity).contains(expected));
    }

    static String text(View view, int id) {
        // Throws if the id is missing from the view or names a view that is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Dialog latestDialog() {
        // Lets a dialog that a click posted actually show before it is read.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog was ever shown or the latest one is already dismissed.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 20 ms of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper while background work (queries, network) goes on; 10 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 500 rounds advances the looper clock 20 ms and sleeps 20 ms of real time,
        // about 10 s of each at most; a condition already true returns after the first idle.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
