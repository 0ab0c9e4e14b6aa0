/*
 * Drives each tab of the remote's home screen under Robolectric and checks what reaches the TV. A
 * test opens the home screen through the inherited helpers, clicks or touches views by id, then
 * compares the lines the TV recorded under a prefix with the expected lines. Key lines can arrive
 * in any order, so assertTvGot waits for the expected count and compares both lists after sorting.
 * Some tests stop the inherited tv and start a new StandInTv with other options before opening the
 * home screen, so the connection goes to that TV. The last test swaps a static configuration in
 * AdsHelper by reflection and restores it in a finally block.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.views.ViewPagerNoSwipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.AppsFragment;
import app.audio.ControlsFragment;
import app.audio.MirrorFragment;
import app.audio.TrackpadFragment;
import app.audio.TvFragment;
import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class RemoteTabsTest extends RemoteHome {

    /**
     * Sorts a copy so that the caller's list, which may be immutable like one from List.of, is
     * left as it is; duplicates are kept, so two expected KEY_VOLUME_UP lines need two received
     * ones.
     */
    private static List<String> sorted(List<String> lines) {
        List<String> copy = new ArrayList<>(lines);
        Collections.sort(copy);
        return copy;
    }

    /** Waits for the TV to print count lines starting with prefix; they arrive in any order. */
    private void assertTvGot(String prefix, String... lines) throws InterruptedException {
        // Waiting for lines.length lines first lets the comparison see all of them; if got returns
        // more lines under this prefix than were expected, the sorted lists differ in size and the
        // assertion fails.
        waitForLines(prefix, lines.length);
        assertEquals(sorted(List.of(lines)), sorted(got(prefix)));
    }

    /**
     * Clicks in the order given; each id must exist under parent, because a null from findViewById
     * throws here.
     */
    private static void click(View parent, int... ids) {
        for (int id : ids) {
            parent.findViewById(id).performClick();
        }
    }

    @Test
    public void tvTabDpadSendsArrowAndOkKeys() throws Exception {
        openHomeConnected();
        // The five d-pad buttons of the first tab; the centre button is expected to arrive as
        // KEY_ENTER.
        click(tab(0, TvFragment.class).requireView(), R.id.dpadUp, R.id.dpadDown, R.id.dpadLeft, R.id.dpadRight, R.id.dpadOk);
        assertTvGot("key ", "key KEY_UP", "key KEY_DOWN", "key KEY_LEFT", "key KEY_RIGHT", "key KEY_ENTER");
    }

    @Test
    public void infoPageSendsItsKeysOpensOtherKeysAndReturnsToFirstPage() throws Exception {
        openHomeConnected();
        View page = infoPage();
        // Each of these four buttons gives one key line, which is checked together with the colour
        // keys below.
        click(page, R.id.btnInfo, R.id.btnChList, R.id.btnHome, R.id.btnGuide);
        View other = page.findViewById(R.id.layoutOther);
        // The colour buttons sit in a panel that btnOtherShow opens. Each colour press must send
        // its key and also close the panel, so the panel is reopened before every colour.
        for (int colour : new int[]{R.id.btnRed, R.id.btnGreen, R.id.btnYellow, R.id.btnBlue}) {
            click(page, R.id.btnOtherShow);
            assertEquals(View.VISIBLE, other.getVisibility());
            click(page, colour);
            assertEquals(View.GONE, other.getVisibility());
        }
        // Opening the panel and then closing it with its own hide button sends no key, since the
        // list below holds exactly the eight expected lines.
        click(page, R.id.btnOtherShow, R.id.btnOtherHide);
        assertEquals(View.GONE, other.getVisibility());
        assertTvGot("key ", "key KEY_INFO", "key KEY_CHANNEL_LIST", "key KEY_HOME", "key KEY_GUIDE",
                "key KEY_RED", "key KEY_GREEN", "key KEY_YELLOW", "key KEY_CYAN");
        // The pause before the pager is read lets the move back to the first page finish.
        click(page, R.id.btnFirstPage);
        idle(500);
        ViewPager2 pages = tab(0, TvFragment.class).requireView().findViewById(R.id.viewPager);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void tvWithoutKeyControlOrTextInputTakesEachControlWithoutACrash() throws Exception {
        // The TV is replaced before the home screen opens by one that lists only VolumeControl.Get
        // among its capabilities. The controls below must then cope with a TV that takes neither
        // keys nor text.
        tv.stop();
        tv = new StandInTv("--name", TV_NAME, "--address", "127.0.0.21", "--capabilities", "VolumeControl.Get");
        tv.start();
        openHomeConnected();
        View page = infoPage();
        for (int colour : new int[]{R.id.btnRed, R.id.btnGreen, R.id.btnYellow, R.id.btnBlue}) {
            // Even when no key can be sent, a colour press still closes the panel.
            click(page, R.id.btnOtherShow, colour);
            assertEquals(View.GONE, page.findViewById(R.id.layoutOther).getVisibility());
        }
        click(page, R.id.btnKeyboard);
        idle(100);
        // Both buttons of the keyboard dialog are pressed; all the test needs from them is that
        // they do not throw.
        click(shownDialog().findViewById(android.R.id.content), R.id.btnSend, R.id.btnCancel);
        click(keypad(), R.id.btnDPad1);
        // The apps tab is opened as well, so its load against this TV is exercised.
        tab(3, AppsFragment.class);
        // Power-on still ends the connection.
        activity.findViewById(R.id.imgPowerOn).performClick();
        waitForLines("disconnected", 1);
    }

    @Test
    public void controlTabSendsMediaVolumeAndMuteKeysAndShowsTheTvState() throws Exception {
        openHomeConnected();
        View control = tab(1, ControlsFragment.class).requireView();
        TextView volume = control.findViewById(R.id.volumeText);
        // The volume text must show 10 before any key is sent; that value is the starting point of
        // the later check.
        waitFor(() -> "10".contentEquals(volume.getText()));
        // btnNext and btnPrev are expected as KEY_FAST_FORWARD and KEY_REWIND.
        click(control, R.id.btnPlay, R.id.btnPause, R.id.btnStop, R.id.btnNext, R.id.btnPrev,
                R.id.btnVolPlus1, R.id.btnVolPlus1, R.id.btnVolMinus1);
        assertTvGot("key ", "key KEY_PLAY", "key KEY_PAUSE", "key KEY_STOP", "key KEY_FAST_FORWARD", "key KEY_REWIND",
                "key KEY_VOLUME_UP", "key KEY_VOLUME_UP", "key KEY_VOLUME_DOWN");
        // The count of volume queries is taken before mute, so the check below shows that one mute
        // press causes exactly one more query.
        int queries = got("volume query").size();
        click(control, R.id.btnVolMute1);
        waitForLines("key KEY_MUTE", 1);
        assertEquals(queries + 1, got("volume query").size());
        // Back on the tab, it reads the TV again: volume 11, muted.
        tab(3, AppsFragment.class);
        View again = tab(1, ControlsFragment.class).requireView();
        // Two volume-up presses and one volume-down from 10 give 10 + 2 - 1 = 11, which the
        // reopened tab must show.
        waitFor(() -> "11".contentEquals(((TextView) again.findViewById(R.id.volumeText)).getText()));
        // Robolectric's drawable shadow records the resource a background was created from, which
        // here must be the muted icon.
        waitFor(() -> shadowOf(again.findViewById(R.id.btnVolMute1).getBackground()).getCreatedFromResId() == R.drawable.ic_vol_mute_hor_icon);
    }

    /**
     * Sends a whole gesture: a down at (x0, y0), four moves of a quarter of the way each, and an
     * up at (x1, y1) 50 ms after the down. With (200, 400) to (200, 50) the moves pass y = 312.5,
     * 225, 137.5 and 50, which is an upward swipe. Equal start and end points make a tap.
     */
    private static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(400);
    }

    @Test
    public void trackpadTapAndSwipesSendKeysAndAskForATvFirst() throws Exception {
        // Opened without a connection, so the first tap must ask for a TV and not send a key.
        openHome();
        View pad = tab(2, TrackpadFragment.class).requireView().findViewById(R.id.trackpadImage);
        // The sheet present now is kept, so that the check below can show that pressing search
        // brings up a new sheet and not the same one.
        Fragment firstSheet = activity.getSupportFragmentManager().findFragmentByTag("DeviceDialog");
        touch(pad, 200, 200, 200, 200);
        Dialog ask = shownDialog();
        assertNotNull(ask);
        click(ask.findViewById(android.R.id.content), R.id.btnSearchDevice);
        idle(100);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("DeviceDialog");
        assertNotSame(firstSheet, sheet);
        assertTrue(((DialogFragment) sheet).getDialog().isShowing());
        // No key may reach the TV while nothing is connected.
        assertTrue(got("key ").isEmpty());

        connectFromSheet();
        // A tap, then swipes up, down, left and right, expected as ENTER, UP, DOWN, LEFT and
        // RIGHT.
        touch(pad, 200, 200, 200, 200);
        touch(pad, 200, 400, 200, 50);
        touch(pad, 200, 50, 200, 400);
        touch(pad, 400, 200, 50, 200);
        touch(pad, 50, 200, 400, 200);
        assertTvGot("key ", "key KEY_ENTER", "key KEY_UP", "key KEY_DOWN", "key KEY_LEFT", "key KEY_RIGHT");
    }

    @Test
    public void numberKeysControlOpensTheKeypadWhoseDigitsReachTheTv() throws Exception {
        openHomeConnected();
        // Digits 1 to 9 and then 0; they are expected as NUMBER_ lines, not KEY_ lines.
        click(keypad(), R.id.btnDPad1, R.id.btnDPad2, R.id.btnDPad3, R.id.btnDPad4, R.id.btnDPad5,
                R.id.btnDPad6, R.id.btnDPad7, R.id.btnDPad8, R.id.btnDPad9, R.id.btnDPad0);
        assertTvGot("key ", "key NUMBER_1", "key NUMBER_2", "key NUMBER_3", "key NUMBER_4", "key NUMBER_5",
                "key NUMBER_6", "key NUMBER_7", "key NUMBER_8", "key NUMBER_9", "key NUMBER_0");
    }

    @Test
    public void keyboardDialogSendsTypedAndEmptyText() throws Exception {
        openHomeConnected();
        click(infoPage(), R.id.btnKeyboard);
        idle(100);
        Dialog dialog = shownDialog();
        assertNotNull(dialog);
        // The keyboard dialog's text field has the id edt_device_name.
        EditText text = dialog.findViewById(R.id.edt_device_name);
        text.setText("Hello TV");
        click(dialog.findViewById(android.R.id.content), R.id.btnSend);
        waitForLines("text ", 1);
        text.setText("news");
        // The search action of the keyboard sends the text just as Send does, which the second
        // text line shows.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForLines("text ", 2);
        // Empty text is still sent, as a pair of empty quotes.
        text.setText("");
        click(dialog.findViewById(android.R.id.content), R.id.btnSend);
        assertTvGot("text ", "text \"Hello TV\"", "text \"news\"", "text \"\"");
        click(dialog.findViewById(android.R.id.content), R.id.btnCancel);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appsTabListsTheTvAppsAndLaunchesOne() throws Exception {
        openHomeConnected();
        GridView grid = tab(3, AppsFragment.class).requireView().findViewById(R.id.gridview);
        // The grid fills asynchronously, so the test waits for an adapter and both children before
        // it reads the names.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtChannelName)).getText().toString());
        }
        assertEquals(List.of("Netflix", "YouTube"), names);
        grid.getChildAt(0).performClick();
        // Clicking an app shows a waiting dialog, which must close again after the launch line
        // arrives.
        Dialog wait = shownDialog();
        assertNotNull(wait);
        assertTvGot("launch ", "launch app netflix (Netflix)");
        waitFor(() -> !wait.isShowing());
    }

    @Test
    public void failedAppListLoadIsRetriedOnce() throws Exception {
        openHomeConnected();
        // The TV restarts and no longer knows the session, so it refuses the list.
        tv.stop();
        tv = new StandInTv("--name", TV_NAME, "--address", "127.0.0.21", "--apps", "youtube:YouTube");
        tv.start();
        tab(3, AppsFragment.class);
        // Two refused requests are the first load and its single retry.
        waitForLines("refused GET /api/v2/applications", 2);
        // After the second refusal the test waits on both the real clock and the looper and checks
        // the count again, so a third attempt would fail the test.
        Thread.sleep(300);
        idle(300);
        assertEquals(2, got("refused GET /api/v2/applications").size());
    }

    @Test
    public void mirrorTileOpensCastSettingsOrSaysNotSupported() throws Exception {
        openHome();
        View tile = tab(5, MirrorFragment.class).requireView().findViewById(R.id.mirrorLayout);
        tile.performClick();
        assertEquals("android.settings.CAST_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // From here startActivity throws when no activity resolves the intent, and none resolves
        // the cast settings action, so the second click has to handle that and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tile.performClick();
        idle(100);
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
    }

    /** Moves to tab show, which brings in the tab at the edge, and to tab back just as that tab's ad load starts. */
    private void leaveAsTheAdLoads(int show, int back) {
        // The pager moves without animation. The move back is posted 1500 ms later on the main
        // looper, and idling for 3500 ms runs that post and what follows it.
        ViewPagerNoSwipe pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(show, false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> pager.setCurrentItem(back, false), 1500);
        idle(3500);
    }

    @Test
    public void tabsLeftWhileTheirAdLoadsKeepTheHomeScreenUp() throws Exception {
        // The saved configuration with native ads on, which AdsHelper reads once at its start;
        // the ads stand-in answers every load with no fill.
        RemoteModel ads = new RemoteModel();
        ads.setAdNativeAdId1("native");
        ads.setNativeCustom("native-custom");
        ads.setNativeStatus(true);
        // remoteModel is static, so it is read with get(null) and replaced with set(null); the
        // finally block puts the saved value back for later tests.
        Field config = AdsHelper.class.getDeclaredField("remoteModel");
        config.setAccessible(true);
        Object saved = config.get(null);
        config.set(null, ads);
        try {
            openHome();
            // Idling after opening lets the loads of the first tabs end before the tab moves
            // begin.
            idle(3500);
            // Brought in and left in turn: Apps, Contents, Mirror, Controls, then the TV tab.
            leaveAsTheAdLoads(1, 1);
            leaveAsTheAdLoads(2, 1);
            leaveAsTheAdLoads(2, 2);
            leaveAsTheAdLoads(3, 2);
            leaveAsTheAdLoads(3, 3);
            leaveAsTheAdLoads(4, 3);
            leaveAsTheAdLoads(2, 3);
            leaveAsTheAdLoads(2, 2);
            // The test has no assertion: it passes when none of these moves throws.
            leaveAsTheAdLoads(1, 2);
        } finally {
            config.set(null, saved);
        }
    }
}
