package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.device.ConnectableDeviceListener;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.models.ConnectionDeviceEvent;
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel;
import com.valvovia.smartremote.remotecontrol.cast.service.CastDeviceSearchServices;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.audio.DevicesFragment;
import app.audio.TvFragment;
import database.MediaDatabase;
import standin.tv.StandInTv;

import start.AppStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {
    /**
     * Every TV a test starts, so reset can stop them and tapFoundTv knows how many the search must
     * find.
     */
    private final List<StandInTv> tvs = new ArrayList<>();
    private Application app;
    /**
     * Holds the last activity started, so reset can destroy it.
     */
    private ActivityController<RemoteHomeActivity> started;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi is reported on for every test; the no-Wi-Fi test turns it off again itself.
        AppStart.setWifi(app, true);
        // The system runs the search service the home screen starts and binds.
        CastDeviceSearchServices service = Robolectric.buildService(CastDeviceSearchServices.class)
                .create().startCommand(0, 1).get();
        // Robolectric hands this binder to any bindService call for the service's component, so
        // the home screen binds to the instance built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CastDeviceSearchServices.class), service.onBind(null));
    }

    @After
    public void reset() {
        // The activity is torn down before its TVs and the discovery manager, so it doesn't react
        // to them going away mid-destroy.
        if (started != null) started.destroy();
        tvs.forEach(StandInTv::stop);
        DiscoveryManager.getInstance().onDestroy();
        // These lists, flags and dialogs are static and would otherwise carry one test's TVs and
        // dialogs into the next.
        RemoteHomeActivity.ConnectionController.getTvList().clear();
        RemoteHomeActivity.ConnectionController.getDiscoveredList().clear();
        RemoteHomeActivity.ConnectionController.setServiceBound(false);
        RemoteHomeActivity.ConnectionController.setPairDialog(null);
        RemoteHomeActivity.ConnectionController.setPairingCodeDialog(null);
        AppState.connectedDevice = null;
        MediaDatabase db = MediaDatabase.with(app);
        // Saved devices persist in the database between tests, so each one is deleted.
        db.getDeviceModel().forEach(db::deleteDevice);
        // Cleared so the next test's tv calls start a fresh address list.
        System.clearProperty("castsdk.tv.addresses");
    }

    @Test
    public void homeScreenListsTheTvsFoundAfterItsSearchDelay() throws Exception {
        tv("--name", "Samsung Living", "--address", "127.0.0.11");
        tv("--name", "Samsung Bedroom", "--address", "127.0.0.12");
        RemoteHomeActivity home = startHome();

        assertEquals(CastDeviceSearchServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> RemoteHomeActivity.ConnectionController.getTvList().size() == 2);
        RecyclerView rows = sheet(home).findViewById(R.id.recyclerView);
        // Before the search delay has passed the sheet's list has no adapter at all.
        assertNull(rows.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getAdapter().getItemCount());

        // Searching again finds both again; each keeps one row.
        sheet(home).findViewById(R.id.refreshFloatBtn).performClick();
        // The discovered list keeps both searches' finds (2 + 2 = 4), while the shown list still
        // counts each TV once.
        waitFor(() -> RemoteHomeActivity.ConnectionController.getDiscoveredList().size() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, ((RecyclerView) sheet(home).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void tvWhoseNameFailsTheFilterLeavesTheNoDeviceStateAndRefreshSearchesAgain() throws Exception {
        // This name fails the home screen's name filter, so the TV is discovered but never reaches
        // the TV list.
        tv("--name", "LG Living", "--address", "127.0.0.11");
        RemoteHomeActivity home = startHome();
        waitFor(() -> RemoteHomeActivity.ConnectionController.getDiscoveredList().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        View sheet = sheet(home);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearNoDevicesFound).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.recyclerView).getVisibility());

        tv("--name", "Samsung Bedroom", "--address", "127.0.0.12");
        sheet.findViewById(R.id.refreshFloatBtn).performClick();
        // Refresh hides the no-device view at once, before any new TV is found.
        assertEquals(View.GONE, sheet.findViewById(R.id.linearNoDevicesFound).getVisibility());
        waitFor(() -> RemoteHomeActivity.ConnectionController.getTvList().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        RecyclerView rows = sheet.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Only the second TV's name passes the filter, so it is the first and only row.
        assertEquals("Samsung Bedroom", ((TextView) rows.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void tappedTvAsksForPinAndTheRightOneMakesItReady() throws Exception {
        StandInTv tv = tv("--name", "Samsung Living", "--address", "127.0.0.11", "--pin", "1234");
        RemoteHomeActivity home = startHome();
        tapFoundTv(home, 0);
        Failures failures = new Failures();
        // Added after the home screen's own listener, so it counts failures the TV reports without
        // affecting the home screen's handling.
        RemoteHomeActivity.ConnectionController.getTvList().get(0).addListener(failures);
        typePin("1111");
        waitFor(() -> failures.count == 1);
        // After the failed PIN, tapping the row on the TV tab's devices page asks for a PIN again.
        devicesPage(home).getChildAt(0).performClick();

        // Leading space and trailing newline are included, and the TV still reports pairing ok.
        typePin(" 1234\n");
        waitFor(() -> AppState.connectedDevice != null);

        assertTrue(tv.received().toString(), tv.received().contains("TV Samsung Living: pairing ok"));
        waitFor(() -> MediaDatabase.with(app).getDeviceModel().size() == 1);
        assertEquals("Living Room", MediaDatabase.with(app).getDeviceModel().get(0).getDeviceName());
        assertEquals("127.0.0.11", MediaDatabase.with(app).getDeviceModel().get(0).getIpAddress());
        assertEquals("Living Room", ((TextView) home.findViewById(R.id.txtDeviceName)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgPowerOn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgPowerOff).getVisibility());
        waitFor(() -> "TV connected".equals(ShadowToast.getTextOfLatestToast()));
        // The real-time pause lets any further requests reach the TV before counting, so the count
        // shows the app list is requested exactly once, not merely at least once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tv.received().stream().filter(line -> line.endsWith(": app list")).count());
    }

    @Test
    public void wrongPinFailsTheConnectionAndFirstScreenPairingShowsPairDialog() throws Exception {
        StandInTv pinTv = tv("--name", "Samsung Living", "--address", "127.0.0.11", "--pin", "1234");
        StandInTv screenTv = tv("--name", "Samsung Bedroom", "--address", "127.0.0.12",
                "--pairing-type", "FIRST_SCREEN", "--accept-ms", "300");
        RemoteHomeActivity home = startHome();
        tapFoundTv(home, 0);
        typePin("0000");
        // The TV's log records the wrong PIN it received.
        waitFor(() -> pinTv.received().contains("TV Samsung Living: pairing failed: wrong PIN 0000"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppState.connectedDevice);
        assertEquals("Not connected", ((TextView) home.findViewById(R.id.txtDeviceName)).getText().toString());

        // The storage screen's sheet asks the home screen to connect a TV through the event bus.
        Storage storage = new Storage();
        // Registered before posting, so Storage also receives its own request as events.get(0);
        // the home screen's answer is events.get(1).
        EventBus.getDefault().register(storage);
        // The second found TV, with the event's second argument true, is asked for through the bus
        // as the storage screen would.
        EventBus.getDefault().post(new ConnectionDeviceEvent(RemoteHomeActivity.ConnectionController.getTvList().get(1), true));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> RemoteHomeActivity.ConnectionController.getPairDialog() != null
                && RemoteHomeActivity.ConnectionController.getPairDialog().isShowing());
        waitFor(() -> AppState.connectedDevice != null);
        EventBus.getDefault().unregister(storage);
        // The pair dialog is shown while the TV waits to accept and is closed once the TV is
        // ready.
        assertFalse(RemoteHomeActivity.ConnectionController.getPairDialog().isShowing());
        assertTrue(screenTv.received().toString(), screenTv.received().contains("TV Samsung Bedroom: pairing ok"));
        assertEquals("127.0.0.12", storage.events.get(1).device.getIpAddress());
        // The answer carries the connected TV's address and a false isSecondTimeConnect flag.
        assertFalse(storage.events.get(1).isSecondTimeConnect);
    }

    @Test
    public void savedDevicesAreRenamedDisconnectedConnectedAndRemoved() throws Exception {
        DeviceDetailModel kitchen = new DeviceDetailModel();
        kitchen.setIpAddress("127.0.0.12");
        kitchen.setDeviceName("Kitchen TV");
        kitchen.setFriendlyName("Samsung Kitchen");
        // The kitchen TV is saved before the home screen starts, so connecting another TV makes
        // two saved rows.
        MediaDatabase.with(app).addDevice(kitchen);
        tv("--name", "Samsung Kitchen", "--address", "127.0.0.12");
        StandInTv tv = tv("--name", "Samsung Living", "--address", "127.0.0.11");
        RemoteHomeActivity home = startHome();
        // Row 1 is the living-room TV, judging by its log below, and connecting it saves it as the
        // second row.
        tapFoundTv(home, 1);
        waitFor(() -> MediaDatabase.with(app).getDeviceModel().size() == 2);

        home.findViewById(R.id.txtDeviceName).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutDeviceList).getVisibility());
        RecyclerView saved = home.findViewById(R.id.rvSavedDevices);
        waitFor(() -> saved.getChildCount() == 2);

        rowMenu(saved, 0, "Edit name");
        choose("Bedroom");
        // Choosing a suggested name from the popup renames row 0 directly; "Custom name" instead
        // opens a dialog with a text field.
        waitFor(() -> "Bedroom".equals(MediaDatabase.with(app).getDeviceModel().get(0).getDeviceName()));
        assertEquals("Bedroom", ((TextView) saved.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        rowMenu(saved, 1, "Edit name");
        choose("Custom name");
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.edt_device_name)).setText("Den TV");
        custom.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Den TV".equals(MediaDatabase.with(app).getDeviceModel().get(1).getDeviceName()));

        rowMenu(saved, 1, "Disconnect");
        assertNull(AppState.connectedDevice);
        assertEquals("Not connected", ((TextView) home.findViewById(R.id.txtDeviceName)).getText().toString());
        rowMenu(saved, 1, "Connect");
        waitFor(() -> AppState.connectedDevice != null);
        // The log prefix is stripped and only connect and disconnect lines are kept, showing one
        // connect, the menu's disconnect and the menu's reconnect, in order.
        assertEquals(List.of("connected", "disconnected", "connected"), tv.received().stream()
                .map(line -> line.substring("TV Samsung Living: ".length()))
                .filter(line -> line.matches("(dis)?connected")).collect(Collectors.toList()));

        // Ready, the TV closes the list; it is opened again.
        home.findViewById(R.id.txtDeviceName).performClick();
        waitFor(() -> saved.isShown() && saved.getChildCount() == 2);
        rowMenu(saved, 0, "Remove device");
        // A short clock advance lets the rows redraw into remove mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // In remove mode every row's more-mark reads "Remove", not only the row whose menu was
        // used.
        assertEquals("Remove", ((TextView) saved.getChildAt(0).findViewById(R.id.txtMoreOpen)).getText().toString());
        assertEquals("Remove", ((TextView) saved.getChildAt(1).findViewById(R.id.txtMoreOpen)).getText().toString());
        saved.getChildAt(0).findViewById(R.id.txtMoreOpen).performClick();
        // Tapping row 0's mark deletes the renamed kitchen device and leaves "Den TV".
        waitFor(() -> MediaDatabase.with(app).getDeviceModel().size() == 1);
        assertEquals("Den TV", MediaDatabase.with(app).getDeviceModel().get(0).getDeviceName());
        home.findViewById(R.id.txtBack).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutRemote).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutDeviceList).getVisibility());
    }

    @Test
    public void devicesPageListsTheFoundTvsAndConnectsTheTappedOne() throws Exception {
        tv("--name", "Samsung Living", "--address", "127.0.0.11");
        StandInTv bedroom = tv("--name", "Samsung Bedroom", "--address", "127.0.0.12");
        RemoteHomeActivity home = startHome();
        waitFor(() -> RemoteHomeActivity.ConnectionController.getTvList().size() == 2);
        RecyclerView rows = devicesPage(home);
        // The devices page's adapter exists from the start but stays empty until the search hands
        // its TVs over.
        assertEquals(0, rows.getAdapter().getItemCount());
        // Page 0 of the TV tab shows the found TVs once the search hands them over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, rows.getAdapter().getItemCount());
        // Scrolling and idling lay out position 1, since findViewHolderForAdapterPosition returns
        // null for a row that isn't laid out.
        rows.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> AppState.connectedDevice != null);
        assertTrue(bedroom.received().contains("TV Samsung Bedroom: connected"));
    }

    @Test
    public void powerIconsSendThePowerKeyAndPowerOnDisconnects() throws Exception {
        StandInTv tv = tv("--name", "Samsung Living", "--address", "127.0.0.11");
        RemoteHomeActivity home = startHome();
        tapFoundTv(home, 0);
        waitFor(() -> AppState.connectedDevice != null);

        // The power-off icon is hidden while connected; its key goes out all the same.
        home.findViewById(R.id.imgPowerOff).performClick();
        waitFor(() -> tv.received().contains("TV Samsung Living: key KEY_POWER"));
        // The power key leaves the connection up.
        assertTrue(AppState.connectedDevice.isConnected());
        home.findViewById(R.id.imgPowerOn).performClick();
        waitFor(() -> tv.received().contains("TV Samsung Living: disconnected"));
        // Power-on also sends the key before disconnecting, making two key lines in all, and the
        // icons swap back to the disconnected state.
        assertEquals(2, tv.received().stream().filter(line -> line.endsWith("key KEY_POWER")).count());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgPowerOff).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgPowerOn).getVisibility());
    }

    @Test
    public void withoutWifiThePowerIconOffersTheWifiSettings() {
        AppStart.setWifi(app, false);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        RemoteHomeActivity home = startHome();

        home.findViewById(R.id.imgPowerOff).performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertTrue(wifi.isShowing());
        wifi.findViewById(R.id.dialogTextGoToSettings).performClick();
        assertFalse(wifi.isShowing());
        // Go to settings closes the dialog and opens the system Wi-Fi panel.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void backShowsTheExitDialogWhereNoStaysAndYesFinishes() {
        RemoteHomeActivity home = startHome();
        home.findViewById(R.id.txtDeviceName).performClick();
        // With the device list open, back returns to the remote layout instead of asking to exit.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutRemote).getVisibility());

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialogNo).performClick();
        assertFalse(exit.isShowing());
        // No only closes the dialog; the activity keeps running.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeScreenOpenedAgainAfterExitSearchesAgain() throws Exception {
        tv("--name", "Samsung Living", "--address", "127.0.0.11");
        RemoteHomeActivity home = startHome();
        waitFor(() -> RemoteHomeActivity.ConnectionController.getTvList().size() == 1);
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
        // The first instance is destroyed explicitly because started is overwritten below, and
        // reset destroys only the second one.
        started.pause().stop().destroy();

        tv("--name", "Samsung Bedroom", "--address", "127.0.0.12");
        startHome();
        // Two TVs in the list shows the new activity searched again and found the TV added after
        // the first one exited.
        waitFor(() -> RemoteHomeActivity.ConnectionController.getTvList().size() == 2);
    }

    /** Stands for the storage screen, which hears when the TV it asked for is ready. */
    public static class Storage {
        /**
         * Every event received, including the one the test itself posted.
         */
        final List<ConnectionDeviceEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(ConnectionDeviceEvent event) {
            events.add(event);
        }
    }

    /** Hears a TV's failed connections after the home screen's own listener. */
    private static class Failures implements ConnectableDeviceListener {
        int count;

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            // Incremented on whatever thread reports the failure; the test reads it through
            // waitFor.
            count++;
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }
    }

    /** Starts a stand-in TV (--address is the fourth argument) where the search looks for TVs. */
    private StandInTv tv(String... args) throws Exception {
        StandInTv tv = new StandInTv(args);
        tv.start();
        tvs.add(tv);
        String addresses = System.getProperty("castsdk.tv.addresses", "");
        System.setProperty("castsdk.tv.addresses", addresses + (addresses.isEmpty() ? "" : ",") + args[3]);
        return tv;
    }

    /** Opens the menu of a saved device and chooses the item. */
    private static void rowMenu(RecyclerView saved, int row, String item) {
        saved.getChildAt(row).findViewById(R.id.txtMoreOpen).performClick();
        choose(item);
    }

    /** Taps the item with that text in the popup on top. */
    private static void choose(String item) {
        // Idling first lets the click that opened the popup run, so getLatestPopupWindow returns
        // this popup.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.recycler_popup);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Matching is on the whole text and is case-sensitive; the popup's rows are TextViews.
            if (((TextView) items.getChildAt(i)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
                // Runs the item's click work before returning, so callers can assert on its
                // result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the popup");
    }

    /** Waits for the search to find the TVs, lets the sheet show them and taps the row. */
    private void tapFoundTv(RemoteHomeActivity home, int row) throws InterruptedException {
        // Waits until the TV list holds every TV the test started; the 8 s advance then lets the
        // sheet show them as rows.
        waitFor(() -> RemoteHomeActivity.ConnectionController.getTvList().size() == tvs.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        RecyclerView rows = sheet(home).findViewById(R.id.recyclerView);
        rows.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN into the pairing dialog once it shows and presses OK. */
    private static void typePin(String pin) throws InterruptedException {
        // The dialog may show only after the TV asks for pairing, so its presence is polled
        // instead of assumed.
        waitFor(() -> RemoteHomeActivity.ConnectionController.getPairingCodeDialog() != null
                && RemoteHomeActivity.ConnectionController.getPairingCodeDialog().isShowing());
        Dialog pairing = RemoteHomeActivity.ConnectionController.getPairingCodeDialog();
        ((EditText) pairing.findViewById(R.id.edt_passcode)).setText(pin);
        pairing.findViewById(R.id.btnOk).performClick();
    }

    private RemoteHomeActivity startHome() {
        // setup runs the activity through create, start, resume and visible.
        started = Robolectric.buildActivity(RemoteHomeActivity.class).setup();
        return started.get();
    }

    /** The list on page 0 of the TV tab. */
    private static RecyclerView devicesPage(RemoteHomeActivity home) {
        // get throws NoSuchElementException if the TV tab or its devices page hasn't been added
        // yet.
        Fragment tvTab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TvFragment).findFirst().get();
        return tvTab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DevicesFragment).findFirst().get()
                .requireView().findViewById(R.id.rvDevices);
    }

    private static View sheet(RemoteHomeActivity home) {
        // The sheet is looked up by its tag; if it isn't added, the lookup gives null and
        // requireView fails.
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("DeviceDialog");
        return sheet.requireView();
    }

    /** Lets the TVs answer in real time while the main looper runs what they post; up to 10 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 100 ms sleep, up to 100 times (about 10 s). After
        // each sleep the main looper is idled, so work the TV threads posted runs on it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so one that becomes true on the last
        // pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void savedRowsRemovedOneRightAfterTheOtherAreBothGone() throws Exception {
        // Only the addresses are set on these saved devices.
        for (String ip : new String[]{"127.0.0.11", "127.0.0.12"}) {
            DeviceDetailModel saved = new DeviceDetailModel();
            saved.setIpAddress(ip);
            MediaDatabase.with(app).addDevice(saved);
        }
        RemoteHomeActivity home = startHome();
        home.findViewById(R.id.txtDeviceName).performClick();
        RecyclerView saved = home.findViewById(R.id.rvSavedDevices);
        waitFor(() -> saved.getChildCount() == 2);
        rowMenu(saved, 0, "Remove device");
        // The second row's mark is tapped before the list is laid out again.
        View second = saved.getChildAt(1).findViewById(R.id.txtMoreOpen);
        saved.getChildAt(0).findViewById(R.id.txtMoreOpen).performClick();
        second.performClick();
        waitFor(() -> MediaDatabase.with(app).getDeviceModel().isEmpty());
        waitFor(() -> home.findViewById(R.id.layoutEmptyDeviceList).isShown());
    }
}
