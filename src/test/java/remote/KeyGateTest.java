/*
 * Tests the gate every remote key and keypad digit passes before reaching the TV, using RemoteHome
 * to open the home screen, connect to its TV and read the key lines the TV prints. Each counted
 * press raises AppState.adIntervalCount by one and stores the earlier value as the prefs count.
 * Once the count passes 19, the next press zeroes both and the reward time, and the key is still
 * sent. Without a TV or Wi-Fi, keys stop at a dialog and send nothing; inside a future reward time
 * they go uncounted while FreeAccessServices counts down the window.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.service.FreeAccessServices;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.audio.TvFragment;

/** The gate every remote key and keypad digit passes: press counter, interstitial step, Wi-Fi, TV, free window. */
@RunWith(RobolectricTestRunner.class)
public class KeyGateTest extends RemoteHome {

    private static AppPreferences prefs() {
        return MyApplication.Companion.getApplicationInstance().getPrefs();
    }

    private View dpad(int id) {
        // Tab 0 is the TV tab, where the d-pad views are.
        return tab(0, TvFragment.class).requireView().findViewById(id);
    }

    /** Presses and checks the press was counted: prefs get the count from before the press. */
    private void pressCounted(View key) {
        int before = AppState.adIntervalCount;
        key.performClick();
        // With the count at 5, a press leaves AppState.adIntervalCount at 6 and the prefs count at
        // 5.
        assertEquals(before + 1, AppState.adIntervalCount);
        assertEquals(before, prefs().getCount());
    }

    @Test
    public void everyPressCountsAndPastTwentyTheInterstitialStepRunsAndTheKeyStillGoes() throws Exception {
        openHomeConnected();
        int presses = 0;
        // presses is counted rather than fixed so the final check holds whatever count connecting
        // leaves; from 5 the loop takes 15 presses to reach 20.
        while (AppState.adIntervalCount <= 19) {
            pressCounted(dpad(R.id.dpadUp));
            presses++;
        }
        // A nonzero reward time, so the step below can be seen clearing it.
        prefs().setRewardTime(1234L);
        // With the count at 20, this press runs the interstitial step and zeroes the count, the
        // prefs count and the reward time.
        keypad().findViewById(R.id.btnDPad7).performClick();
        assertEquals(0, AppState.adIntervalCount);
        assertEquals(0, prefs().getCount());
        assertEquals(0L, prefs().getRewardTime());
        waitForLines("key NUMBER_7", 1);
        // The digit still reached the TV, and the TV got one KEY_UP per counted press.
        assertEquals(presses, got("key KEY_UP").size());
    }

    @Test
    public void withoutATvOrWifiKeysStopAtTheirDialogs() throws Exception {
        openHome();
        pressCounted(dpad(R.id.dpadOk));
        // No TV is connected, so the press is counted but stops at the dialog offering
        // btnSearchDevice.
        assertNotNull(shownDialog().findViewById(R.id.btnSearchDevice));
        View keys = keypad();
        pressCounted(keys.findViewById(R.id.btnDPad1));
        assertNotNull(shownDialog().findViewById(R.id.btnSearchDevice));

        setWifi(false);
        pressCounted(keys.findViewById(R.id.btnDPad2));
        // With Wi-Fi off, the settings dialog shows only after looper time runs, hence the 600 ms.
        idle(600);
        assertNotNull(shownDialog().findViewById(R.id.dialogTextGoToSettings));
        shownDialog().dismiss();
        pressCounted(dpad(R.id.dpadOk));
        idle(600);
        assertNotNull(shownDialog().findViewById(R.id.dialogTextGoToSettings));
        // 200 ms of real time lets any stray send arrive before checking the TV printed no key
        // line.
        Thread.sleep(200);
        assertTrue(got("key ").isEmpty());
    }

    @Test
    public void insideTheFreeWindowKeysGoUncountedUntilTheServiceEndsIt() throws Exception {
        // The stored end of a free window ten minutes from now, as a reward leaves it.
        prefs().setRewardTime(System.currentTimeMillis() + 10 * 60_000L);
        openHomeConnected();
        Intent started;
        // Skips services started earlier until FreeAccessServices; if it was never started,
        // getNextStartedService returns null and the loop throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FreeAccessServices.class.getName()));
        int count = AppState.adIntervalCount;
        dpad(R.id.dpadLeft).performClick();
        keypad().findViewById(R.id.btnDPad3).performClick();
        // Inside the window, both presses left the count unchanged yet reached the TV as two key
        // lines.
        assertEquals(count, AppState.adIntervalCount);
        waitForLines("key ", 2);

        // Robolectric does not run a started service by itself, so it is built from the exact
        // intent the home screen sent.
        ServiceController<FreeAccessServices> service = Robolectric.buildService(FreeAccessServices.class, started).create().startCommand(0, 1);
        TextView timeLeft = activity.findViewById(R.id.txtFreeAccessTime);
        String shownAtStart = timeLeft.getText().toString();
        // Ten minutes less a few seconds reads like 00:09:58, so the pattern checks the countdown
        // now shows a time under ten minutes.
        waitFor(() -> !timeLeft.getText().toString().equals(shownAtStart) && timeLeft.getText().toString().matches("00:0\\d:\\d\\d"));
        // Moving the reward time into the past ends the window: the text turns to the ended hint
        // and the reward time reads 0.
        prefs().setRewardTime(System.currentTimeMillis() - 1000);
        waitFor(() -> timeLeft.getText().toString().equals(activity.getString(R.string.str_reward_ended_hint)));
        assertEquals(0L, prefs().getRewardTime());
        service.destroy();
        // After the window ends and the service is destroyed, presses are counted again.
        pressCounted(dpad(R.id.dpadLeft));
        // Leaving the home screen drops its countdown receiver.
        controller.pause().stop().destroy();
        // Nulled so RemoteHome's stopTv does not destroy the screen a second time.
        controller = null;
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(FreeAccessServices.ACTION_TIME_FREE_ACCESS)));
    }
}
