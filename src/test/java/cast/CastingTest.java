/*
 * Runs the image and video players and ConnectionService under Robolectric against a StandInTv,
 * and judges each step by the lines the TV logs in tv.received(). Each test calls openPlayer,
 * which first runs connectTv and fills AppState, then clicks views through press or tap. press and
 * awaitTv poll through waitFor, which keeps idling the main looper so that callbacks posted to it
 * while waiting get handled. The service, device and TV are kept in fields for tearDown, and
 * replies and openWhileCasting read the service field, so they work only after openPlayer.
 */
package cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.device.ConnectableDeviceListener;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.ImagePlayerActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.VideoPlayActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.service.ConnectionService;
import com.valvovia.smartremote.remotecontrol.cast.service.NetJobService;
import com.valvovia.smartremote.remotecontrol.cast.service.NetworkService;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import app.adapter.ImageStripAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;

/**
 * Casting jobs against a connected stand-in TV at 127.0.0.31: the image player and its slideshow,
 * the video/audio player, the notification's buttons and the connection-lost path. The host's
 * part is played here: the phone's Wi-Fi address (this machine, so the TV can fetch what the
 * app serves), the media files, and running the services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingTest {
    /**
     * The Robolectric application; every service, activity and shadow check in these tests goes
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * tv, device and service are set by connectTv and openPlayer and stay null in a test that
     * never calls them, which is why tearDown checks each one.
     */
    private StandInTv tv;
    private ConnectableDevice device;
    private ServiceController<ConnectionService> service;

    /**
     * Casting is stopped and the service destroyed first, while the device and TV it talks to are
     * still up; the AppState fields are static and would otherwise carry into the next test.
     */
    @After
    public void tearDown() {
        if (service != null) {
            service.get().stopCasting();
            service.destroy();
        }
        if (device != null) device.disconnect();
        if (tv != null) tv.stop();
        AppState.connectedDevice = null;
        AppState.mediaList = null;
        AppState.selectedMedia = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagePlayerCastsTheImageShownAndMovesByOne() throws Exception {
        // Rows of type 2, the type later titled "Images", opened at index 1, so photo1.jpg is the
        // first image cast.
        ImagePlayerActivity player = openPlayer(ImagePlayerActivity.class, list(2, "photo0.jpg", "photo1.jpg", "photo2.jpg"), 1);
        // The player both starts ConnectionService and binds to it; the bind reaches the binder
        // that openPlayer registered.
        assertEquals(ConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        awaitTv("show image \"photo1.jpg\" image/*", 1);

        ((ViewPager) player.findViewById(R.id.view_pager)).setCurrentItem(0);
        awaitTv("show image \"photo0.jpg\"", 1);
        // At index 0 there is no previous image: nothing is cast and a toast says so, so tap is
        // used because there is nothing to wait for on the TV.
        tap(player.findViewById(R.id.btn_prev));
        assertEquals(player.getString(R.string.str_no_prev_image), ShadowToast.getTextOfLatestToast());
        // The right arrow moves to index 1, so photo1.jpg has now been shown twice.
        press(player.findViewById(R.id.btn_right_arrow), "show image \"photo1.jpg\"", 2);
        RecyclerView strip = player.findViewById(R.id.image_recyclerview);
        press(strip.findViewHolderForAdapterPosition(2).itemView, "show image \"photo2.jpg\"", 1);
        tap(player.findViewById(R.id.btn_next));
        assertEquals(player.getString(R.string.str_no_next_image), ShadowToast.getTextOfLatestToast());
        // The left arrow from index 2 goes back to index 1, the third show of photo1.jpg.
        press(player.findViewById(R.id.btn_left_arrow), "show image \"photo1.jpg\"", 3);
        // Five shows in all (photo1, photo0, photo1, photo2, photo1), each fetched from the
        // phone's media server at the Wi-Fi address that connectTv set.
        assertEquals(5, count("fetched http://127.0.0.1:"));
    }

    @Test
    public void imagePlayerOpenedWhileCastingCastsTheChosenImageAndUnbindsWhenClosed() throws Exception {
        // The first player starts the cast, and the second one below is opened while that cast
        // runs.
        openPlayer(ImagePlayerActivity.class, list(2, "a.jpg", "b.jpg", "c.jpg"), 0);
        awaitTv("show image \"a.jpg\"", 1);
        ActivityController<ImagePlayerActivity> second = openWhileCasting(ImagePlayerActivity.class, 2);
        awaitTv("show image \"c.jpg\"", 1);

        // A strip row bound at the selected image and then recycled for another is not selected.
        RecyclerView strip = second.get().findViewById(R.id.image_recyclerview);
        ImageStripAdapter adapter = (ImageStripAdapter) strip.getAdapter();
        ImageStripAdapter.ImageHolder row = adapter.createViewHolder(strip, 0);
        adapter.bindViewHolder(row, 2);
        adapter.bindViewHolder(row, 0);
        assertFalse(row.itemView.isSelected());
        // Running the second player down to destroy must also release its binding to the service.
        second.pause().stop().destroy();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(second.get().playerServiceConnection));
    }

    @Test
    public void slideshowWithoutATvRunsToItsEnd() throws Exception {
        // With no TV and no service, the player runs its slideshow on its own over two images.
        AppState.mediaList = list(2, "a.jpg", "b.jpg");
        ImagePlayerActivity player = Robolectric.buildActivity(ImagePlayerActivity.class,
                new Intent(app, ImagePlayerActivity.class).putExtra("position", 0)).setup().get();
        player.findViewById(R.id.btn_play).performClick();
        // After 20 s of main-looper time the slideshow has ended, which the test reads from the
        // play button being visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
    }

    @Test
    public void serviceAutoplayReachesTheLastItemAndItsStopLeavesTheForeground() throws Exception {
        openPlayer(ImagePlayerActivity.class, list(2, "a.jpg", "b.jpg"), 0);
        awaitTv("show image \"a.jpg\"", 1);
        List<Message> replies = replies();
        service.get().startAutoPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Within 5 s the second reply has what 11 and carries b.jpg, the last of the two items,
        // under "extra".
        assertEquals(11, replies.get(1).what);
        assertEquals("b.jpg", ((MediaModel) replies.get(1).getData().getSerializable("extra")).getMedia_name());
        service.get().stopCasting();
        // stopCasting must take the service out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void slideshowAdvancesEveryIntervalSetInItsDialogUntilPaused() throws Exception {
        ImagePlayerActivity player = openPlayer(ImagePlayerActivity.class, list(2, "a.jpg", "b.jpg", "c.jpg"), 0);
        awaitTv("show image \"a.jpg\"", 1);
        tap(player.getViewBinding().btnSlideshowSettings);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.timer_spinner_array)).setSelection(1);
        // Runs the looper so the spinner's selection is handled before Submit is clicked.
        idle();
        settings.findViewById(R.id.btnSubmit).performClick();
        assertEquals(8, MyApplication.Companion.getApplicationInstance().getPrefs().getImageSlideShowDuration());

        player.findViewById(R.id.btn_play).performClick();
        // With an 8 s interval, b.jpg must not be sent by 7.9 s, and after 100 ms more, at 8.0 s,
        // it must be.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertEquals(0, count("show image \"b.jpg\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitTv("show image \"b.jpg\"", 1);
        // Paused on b.jpg, 20 s more must neither move the pager past index 1 nor cast c.jpg.
        player.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, ((ViewPager) player.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0, count("show image \"c.jpg\""));
    }

    @Test
    public void videoPlayerControlsReachTheTvAndShowItsPosition() throws Exception {
        VideoPlayActivity player = openPlayer(VideoPlayActivity.class, list(1, "clip0.mp4", "clip1.mp4", "clip2.mp4"), 1);
        awaitTv("play media \"clip1.mp4\" video/*", 1);
        waitFor(() -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE);
        TextView duration = player.findViewById(R.id.txt_duration);
        waitFor(() -> duration.getText().toString().equals("2:00"));

        // A position update that arrives while the bar is dragged leaves the chosen position.
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        TextView position = player.findViewById(R.id.txt_position);
        player.seekBarListener.onStartTrackingTouch(seekBar);
        // Progress is in milliseconds: 90000 is 1:30, which the TV receives as "media seek 90000".
        seekBar.setProgress(90000);
        // Clearing the text and waiting for it to fill again shows that a position update arrived
        // during the drag.
        position.setText("");
        waitFor(() -> position.length() > 0);
        player.seekBarListener.onStopTrackingTouch(seekBar);
        awaitTv("media seek 90000", 1);
        // startsWith "1:3" accepts 1:30 to 1:39, since playback may move on after the seek.
        waitFor(() -> position.getText().toString().startsWith("1:3"));

        // Each control button must reach the TV as its own command.
        press(player.findViewById(R.id.btn_pause), "media pause", 1);
        press(player.findViewById(R.id.btn_play), "media play", 1);
        press(player.findViewById(R.id.btn_forward), "media fastForward", 1);
        press(player.findViewById(R.id.btn_rewind), "media rewind", 1);

        press(player.findViewById(R.id.btn_next), "play media \"clip2.mp4\"", 1);
        press(player.findViewById(R.id.btn_prev), "play media \"clip1.mp4\"", 2);
        tap(player.getViewBinding().btnClose);
        // Close asks first in a dialog; its Yes button sends "media close" and finishes the
        // player.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes), "media close", 1);
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoPlayerOpenedWhileCastingPlaysTheChosenVideoAndLetsThePlayingOneGoOn() throws Exception {
        openPlayer(VideoPlayActivity.class, list(1, "clip0.mp4", "clip1.mp4"), 0);
        awaitTv("play media \"clip0.mp4\"", 1);
        // Opened at index 1 while clip0.mp4 plays, the player switches the TV to clip1.mp4.
        openWhileCasting(VideoPlayActivity.class, 1);
        awaitTv("play media \"clip1.mp4\"", 1);
        // Opened on the video that plays, the player leaves it playing: the TV gets the pause only.
        press(openWhileCasting(VideoPlayActivity.class, 1).get().findViewById(R.id.btn_pause), "media pause", 1);
        // Still one play of clip1.mp4: the third player did not restart the video already playing.
        assertEquals(1, count("play media \"clip1.mp4\""));
    }

    @Test
    public void trackPlaysAndTheStopCastDialogDisconnects() throws Exception {
        VideoPlayActivity player = openPlayer(VideoPlayActivity.class, list(3, "song.mp3"), 0);
        awaitTv("play media \"song.mp3\" audio/*", 1);
        tap(player.getViewBinding().btnDisconnect);
        // Yes in the stop-cast dialog disconnects the device: the TV logs it,
        // AppState.connectedDevice is cleared and the player finishes.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes), "disconnected", 1);
        assertEquals(null, AppState.connectedDevice);
        assertTrue(player.isFinishing());
    }

    @Test
    public void tvWithoutTheCapabilityGetsNotCompatibleInstead() throws Exception {
        // The TV advertises only image display and position, with no media playback, so the video
        // player finishes without casting.
        VideoPlayActivity player = openPlayer(VideoPlayActivity.class, list(1, "clip.mp4"), 0,
                "--capabilities", "MediaPlayer.Display.Image,MediaControl.Position");
        waitFor(player::isFinishing);
        List<Message> replies = replies();
        // Asked directly to play audio, the service answers with a what 8 reply carrying the
        // message below, and the TV fetches nothing.
        service.get().playMedia(list(3, "song.mp3").get(0));
        idle();
        assertEquals(8, replies.get(0).what);
        assertEquals("Your Device is not compatible with this feature", replies.get(0).getData().getSerializable("extra"));
        assertEquals(0, count("fetched"));
    }

    @Test
    public void notificationShowsTheItemAndItsButtonsReachTheTv() throws Exception {
        VideoPlayActivity player = openPlayer(VideoPlayActivity.class, list(1, "clip0.mp4"), 0);
        waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's RemoteViews are inflated here so its texts can be read and its
        // buttons clicked.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("clip0.mp4", ((TextView) shown.findViewById(R.id.notification_main_text)).getText().toString());
        // The subtitle names the device by the name that connectTv gave it.
        assertEquals("Casting to Samsung Living", ((TextView) shown.findViewById(R.id.notification_sub_text)).getText().toString());

        press(shown.findViewById(R.id.notification_btn_pause), "media pause", 1);
        // The button's broadcast is limited to the app's own package.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        press(shown.findViewById(R.id.notification_btn_play), "media play", 1);
        press(shown.findViewById(R.id.notification_btn_stop), "media close", 1);
        assertTrue(player.isFinishing());
        // The notification's content intent opens the media list, on the Videos page for a video
        // cast.
        StorageActivity media = Robolectric.buildActivity(StorageActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Videos", media.getViewBinding().titleText.getText().toString());
    }

    @Test
    public void lostNetworkStopsCastingAndThePlayerShowsItsDisconnectedDialog() throws Exception {
        openPlayer(ImagePlayerActivity.class, list(2, "photo.jpg"), 0);
        awaitTv("show image \"photo.jpg\"", 1);
        // The cast scheduled a job that runs NetJobService.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(NetJobService.class.getName(), job.getService().getClassName());

        // onStartJob returns false, so its work is done at once, and that work starts
        // NetworkService.
        assertFalse(Robolectric.buildService(NetJobService.class).create().get().onStartJob(null));
        Intent started;
        // Skips services started earlier, such as ConnectionService, until NetworkService's intent
        // comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(NetworkService.class.getName()));
        // With no active network, NetworkService started with that intent must stop the cast, seen
        // as "media close" on the TV.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildService(NetworkService.class, started).create().startCommand(0, 1);
        awaitTv("media close", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's Yes button holds its label as its first child.
        assertEquals("TV disconnected: back to media",
                ((TextView) ((ViewGroup) dialog.findViewById(R.id.btnYes)).getChildAt(0)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        // Yes opens the media list again, on the Images page, because the cast was an image.
        StorageActivity media = Robolectric.buildActivity(StorageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Images", media.getViewBinding().titleText.getText().toString());
    }

    /**
     * Connects to a stand-in TV started with tvOptions, then opens the player as the media lists
     * do: the shared list, then the tapped position.
     */
    private <T extends android.app.Activity> T openPlayer(Class<T> type, ArrayList<MediaModel> items, int position, String... tvOptions) throws Exception {
        // connectTv comes first so AppState.connectedDevice is set before the service and the
        // player are made.
        connectTv(tvOptions);
        AppState.mediaList = items;
        Intent intent = new Intent(app, ConnectionService.class);
        // Robolectric does not run services on its own: the service is created here and its binder
        // registered, so the player's bindService gets this instance.
        service = Robolectric.buildService(ConnectionService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ConnectionService.class), service.get().onBind(intent));
        // The player reads the tapped index from the "position" extra.
        T player = Robolectric.buildActivity(type, new Intent(app, type).putExtra("position", position)).setup().get();
        // Lets the work that the player posted while opening run before the test goes on.
        idle();
        return player;
    }

    /** Opens the player at position while the host reports the cast service running. */
    private <T extends android.app.Activity> ActivityController<T> openWhileCasting(Class<T> type, int position) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ConnectionService.class);
        // The ActivityManager shadow reports ConnectionService as running, the state that a player
        // opened during a cast sees.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        // The controller is returned so the caller can drive the rest of the lifecycle, as the
        // unbinding test does.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("position", position)).setup();
    }

    /** Takes the service's replies from here on, in place of the player's. */
    private List<Message> replies() {
        List<Message> replies = new ArrayList<>();
        // Reconnecting the device with a new Messenger sends the service's replies here, and they
        // arrive on the main looper.
        service.get().connectDevice(device, service.get().mediaPlayer, new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A Message is recycled once handleMessage returns, so a copy is kept.
                replies.add(Message.obtain(msg));
            }
        }));
        return replies;
    }

    /** Media rows of one type with real files behind them. */
    private ArrayList<MediaModel> list(int type, String... names) throws Exception {
        ArrayList<MediaModel> items = new ArrayList<>();
        for (String name : names) {
            // Real files in the cache dir, so the phone's media server can open and serve them.
            File file = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Sizes 1000, 1001, 1002 and so on, one more byte per item, so no two files have
                // the same length.
                out.write(new byte[1000 + items.size()]);
            }
            MediaModel model = new MediaModel();
            model.setMedia_name(name);
            model.setMedia_path(file.getPath());
            model.setMedia_thumb(file.getPath());
            model.setMedia_type(type);
            items.add(model);
        }
        return items;
    }

    /** Wi-Fi at this machine's address, the stand-in TV, and a connection to it as the home screen makes one. */
    private void connectTv(String... options) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Setting the loopback address as the phone's Wi-Fi address makes the app's media server
        // listen on this machine, where the TV can fetch from it.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        List<String> args = new ArrayList<>(List.of("--name", "Samsung Living", "--address", "127.0.0.31"));
        args.addAll(List.of(options));
        tv = new StandInTv(args.toArray(new String[0]));
        tv.start();
        device = ConnectableDevice.createFromConfigString("127.0.0.31", "Samsung Living", "StandIn", "ST-1");
        device.addListener(new ConnectableDeviceListener() {
            // Stores the ready device where the app looks for it; the other callbacks are left
            // empty.
            public void onDeviceReady(ConnectableDevice ready) {
                AppState.connectedDevice = ready;
            }

            public void onDeviceDisconnected(ConnectableDevice gone) { }

            public void onPairingRequired(ConnectableDevice d, DeviceService s, DeviceService.PairingType t) { }

            public void onCapabilityUpdated(ConnectableDevice d, List<String> added, List<String> removed) { }

            public void onConnectionFailed(ConnectableDevice d, ServiceCommandError error) { }
        });
        device.connect();
        // connect returns before the device is ready, so this waits until onDeviceReady has run.
        waitFor(() -> AppState.connectedDevice != null);
    }

    private long count(String text) {
        // Substring match: a shorter pattern also counts longer lines that contain it, such as
        // those ending in a MIME type.
        return tv.received().stream().filter(line -> line.contains(text)).count();
    }

    private void awaitTv(String text, int times) throws InterruptedException {
        // At least times, not exactly, so lines from earlier steps raise the count that a later
        // step must expect.
        waitFor(() -> count(text) >= times);
    }

    /** Clicks the view and waits for the TV to print text the given number of times. */
    private void press(View view, String text, int times) throws InterruptedException {
        view.performClick();
        awaitTv(text, times);
    }

    /**
     * For clicks whose result stays in the app, such as a toast or a dialog, with nothing to wait
     * for on the TV.
     */
    private void tap(View view) {
        view.performClick();
        idle();
    }

    private void idle() {
        // The main looper is paused under Robolectric, so posted work runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls for up to 10 s, letting the main looper run the answers that arrive meanwhile. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make 10 s.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // On timeout the failure message lists every line the TV received.
        assertTrue(tv.received().toString(), condition.getAsBoolean());
    }
}
