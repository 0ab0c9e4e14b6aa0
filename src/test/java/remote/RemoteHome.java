package remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.service.CastDeviceSearchServices;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.views.ViewPagerNoSwipe;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.AppStart;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.audio.InfoControlFragment;
import app.audio.TvFragment;
import standin.tv.StandInTv;

/**
 * The home screen run against the stand-in TV at 127.0.0.21: the host's part (Wi-Fi, the search
 * service Android would create and bind) and the way a user connects (the device sheet's list).
 */
public abstract class RemoteHome {
    static final String TV_NAME = "Samsung Living";
    StandInTv tv;
    ActivityController<RemoteHomeActivity> controller;
    RemoteHomeActivity activity;

    @Before
    public void startTv() throws Exception {
        tv = new StandInTv("--name", TV_NAME, "--address", "127.0.0.21", "--apps", "youtube:YouTube,netflix:Netflix");
        tv.start();
        System.setProperty("castsdk.tv.addresses", "127.0.0.21");
        setWifi(true);
        AppState.adIntervalCount = 5; // its value when the app starts
    }

    @After
    public void stopTv() {
        if (AppState.connectedDevice != null) AppState.connectedDevice.disconnect();
        if (controller != null) controller.pause().stop().destroy();
        tv.stop();
        AppState.connectedDevice = null;
        AppState.appList.clear();
        AppState.appListRetryCount = 0;
        RemoteHomeActivity.ConnectionController.getTvList().clear();
        RemoteHomeActivity.ConnectionController.getDiscoveredList().clear();
        RemoteHomeActivity.ConnectionController.setServiceBound(false);
    }

    static void setWifi(boolean connected) {
        AppStart.setWifi(RuntimeEnvironment.getApplication(), connected);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the network threads and the main looper run until done holds (at most 10 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stand-in TV's printed lines that name one of the given commands, e.g. "key KEY_UP". */
    List<String> got(String prefix) {
        return tv.received().stream().filter(l -> l.startsWith("TV " + TV_NAME + ": " + prefix))
                .map(l -> l.substring(("TV " + TV_NAME + ": ").length())).collect(Collectors.toList());
    }

    void waitForLines(String prefix, int count) throws InterruptedException {
        waitFor(() -> got(prefix).size() >= count);
    }

    /** Opens the home screen as the app does after its start. */
    void openHome() {
        Application app = RuntimeEnvironment.getApplication();
        CastDeviceSearchServices service = Robolectric.buildService(CastDeviceSearchServices.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CastDeviceSearchServices.class), service.onBind(null));
        controller = Robolectric.buildActivity(RemoteHomeActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    /** Picks the stand-in TV in the device sheet once the sheet lists it, and waits until it is ready. */
    void connectFromSheet() throws InterruptedException {
        waitFor(() -> !RemoteHomeActivity.ConnectionController.getTvList().isEmpty());
        idle(8000);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeviceDialog");
        assertNotNull(sheet);
        RecyclerView list = sheet.getDialog().findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        waitFor(() -> AppState.connectedDevice != null && AppState.connectedDevice.isConnected());
        idle(100);
    }

    void openHomeConnected() throws InterruptedException {
        openHome();
        connectFromSheet();
    }

    /** Shows tab index of the home screen and returns its fragment. */
    <T extends Fragment> T tab(int index, Class<T> type) {
        ViewPagerNoSwipe pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(index, false);
        idle(100);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        throw new AssertionError("tab " + index + " shows no " + type.getSimpleName());
    }

    /** Page 1 of the TV tab. */
    View infoPage() {
        TvFragment tvTab = tab(0, TvFragment.class);
        ((ViewPager2) tvTab.requireView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle(100);
        for (Fragment f : tvTab.getChildFragmentManager().getFragments()) {
            if (f instanceof InfoControlFragment) return f.requireView();
        }
        throw new AssertionError("no info page");
    }

    /** Opens the number keypad with the info page's number-keys control and returns its view. */
    View keypad() {
        infoPage().findViewById(R.id.btnNumPad).performClick();
        idle(100);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RemoteHomeActivity.KeypadDialog) return f.requireView();
        }
        throw new AssertionError("no keypad");
    }

    /** The dialog on top, if it is showing. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
