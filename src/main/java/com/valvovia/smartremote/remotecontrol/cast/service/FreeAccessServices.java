/*
 * Runs a countdown once a second from a stored reward expiry time and broadcasts it with the
 * action TIME_FREE_ACCESS under the extra "Time". Each start request runs startTimer, which builds
 * a new task and schedules it. On each tick the task broadcasts the milliseconds left. Once
 * UiUtils.isTimeValid returns true, the tick instead sets the stored reward time to zero,
 * broadcasts 0 and cancels the timer. Every broadcast reuses the one intent field.
 */
package com.valvovia.smartremote.remotecontrol.cast.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

public class FreeAccessServices extends Service  {
    Intent intent;
    public static String ACTION_TIME_FREE_ACCESS = "TIME_FREE_ACCESS";
    private Timer timer;
    private TimerTask timerTask;


    private void sendRemainingTime(long time) {
        intent.putExtra("Time", time);
        sendBroadcast(intent);
    }

    public void createTimerTask() {

        timerTask = new TimerTask() {
            @Override
            public void run() {


                try {
                    if (UiUtils.isTimeValid()) {
                        MyApplication.Companion.getApplicationInstance().getPrefs().setRewardTime(0);

                        sendRemainingTime(0);

                        stopTimer();


                    } else {
                        // Milliseconds left; for example, a stored time of now plus 90,000 gives
                        // 90000.
                        long t = MyApplication.Companion.getApplicationInstance().getPrefs().getRewardTime() - System.currentTimeMillis();

                        sendRemainingTime(t);

                    }
                } catch (ParseException exception) {
                    exception.printStackTrace();
                }
            }
        };
    }



    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        // The first tick comes after one second, then one comes every second. sendRemainingTime
        // reuses the intent set on the next line, so that intent has to exist before the first
        // tick.
        timer.schedule(timerTask, 1000, 1000);
        intent = new Intent(ACTION_TIME_FREE_ACCESS);

    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        return START_STICKY;
    }

}
