/*
 * Holds stateless static helpers used across the app: time and size formatting, a Wi-Fi check, a
 * reward-time window check, content-query counting, keyboard and system-bar control, process and
 * service checks, opening Wi-Fi settings, scheduling the network job, a snackbar, and touch
 * feedback. The only shared mutable value is timeOffsetMinutes, which isTimeValid reads on every
 * call. logDebug has an empty body, so the log calls in these classes produce no output, although
 * their message strings are still built.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.service.NetJobService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import l5.PressFeedback;

public class UiUtils {

    // Logging is disabled.
    public static void logDebug(String tag, String message) {
    }
    /**
     * Adds one leading zero to values below 10, for example 7 gives "07", while 12 stays "12".
     */
    public static String padWithZero(long time) {
        String timeString;
        if (time < 10) {
            timeString = "0" + time;
        } else {
            timeString = time + "";
        }
        return timeString;
    }

    /**
     * FLAG_FULLSCREEN hides the status bar. Both system bars are also given a transparent color.
     */
    public static void setTransparentSystemBars(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
        window.setNavigationBarColor(activity.getResources().getColor(R.color.transparent));
    }

    /**
     * Checks only the Wi-Fi network, so on mobile data alone it returns false. RemoteRequestTask
     * then picks the no-internet message.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long fileSize) {

        // The division is done in long arithmetic before widening to double, so the fraction below
        // 1 KB is dropped. For example, 5,242,880 bytes gives kb 5120 and mb 5.0, shown as "5.00
        // MB". 2,147,483,648 bytes gives mb 2048, which is above 1024, so the result is "2.00 GB".
        // Exactly 1024 MB stays "1024.00 MB". String.format uses the default locale, so the
        // decimal separator can vary.
        double kb = fileSize / 1024;
        double mb = kb / 1024;
        double gb = 0;
        if (mb > 1024) {
            gb = mb / 1024;
        }
        if (gb != 0) {
            return String.format("%.2f GB", gb);
        }
        return String.format("%.2f MB", mb);
    }
    /**
     * Length in minutes of the window before the stored reward time in which isTimeValid returns
     * false.
     */
    public static int timeOffsetMinutes = 30;
    /**
     * Returns false only when the current time falls within timeOffsetMinutes before the stored
     * reward time. It returns true when no reward time is stored, when the stored time has been
     * reached or passed, or when the current time is earlier than the window. Example: with a
     * stored time of 12:00:00 and a 30-minute offset, 11:45 gives false, while 11:00 and 12:05
     * give true. Both sides are formatted and parsed back before comparing, so milliseconds are
     * dropped and the comparison has one-second precision.
     */
    public static boolean isTimeValid() throws ParseException {
        if (MyApplication.Companion.getApplicationInstance().getPrefs().getRewardTime() != 0) {
            long currentMillis = System.currentTimeMillis(); // Current time in milliseconds
            Date date1 = new Date(currentMillis);
            SimpleDateFormat format = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
            Date storeTime = new Date(MyApplication.Companion.getApplicationInstance().getPrefs().getRewardTime() );
            UiUtils.logDebug("UtilMethods", "convertMilliToDate storeDate: " + format.format(storeTime));
            UiUtils.logDebug("UtilMethods", "convertMilliToDate currentDate: " + format.format(date1));

            // time timeOffsetMinutes before the stored time
            Date getTimeAfter = new Date(MyApplication.Companion.getApplicationInstance().getPrefs().getRewardTime() - (timeOffsetMinutes * 60000L));
            UiUtils.logDebug("UtilMethods", "convertMilliToDate originalTime: " + format.format(getTimeAfter));



            if (parseDateTime(format.format(date1)).getTime() >= parseDateTime(format.format(storeTime)).getTime()) {
                UiUtils.logDebug("UtilMethods", "convertMilliToDate if....: ");
                return true;
            } else if (parseDateTime(format.format(date1)).getTime() >= parseDateTime(format.format(getTimeAfter)).getTime()) {
                return false;
            } else {
                UiUtils.logDebug("UtilMethods", "convertMilliToDate else if....: ");
                return true;
            }
        } else {
            return true;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static Date parseDateTime(String datetimeStr) throws ParseException {
        SimpleDateFormat inFormat = new SimpleDateFormat("dd:MM:yy:HH:mm:ss");
        return inFormat.parse(datetimeStr);
    }

    public static String getRelativeTimeString(long utcTime) {

        // values this small are taken as seconds
        if (utcTime < 1000000000000L) {
            utcTime *= 1000L;
        }

        String relativeDateString = null;
        long currentTime = System.currentTimeMillis();
        // Future times and non-positive times return null. Within range, for example, 30 minutes
        // gives "30 minutes ago", 70 minutes gives "an hour ago", 5 hours gives "5 hours ago", 30
        // hours gives "yesterday" and 3 days gives "3 days ago".
        if (utcTime <= currentTime && utcTime > 0) {
            long diff = currentTime - utcTime;
            if (diff < 1 * 60 * 1000) {
                relativeDateString = "just now";
            } else if (diff < 2 * 60 * 1000) {
                relativeDateString = "a minute ago";
            } else if (diff < 50 * 60 * 1000) {
                relativeDateString = diff / (60 * 1000) + " minutes ago";
            } else if (diff < 90 * 60 * 1000) {
                relativeDateString = "an hour ago";
            } else if (diff < 24 * 60 * 60 * 1000) {
                relativeDateString = diff / (60 * 60 * 1000) + " hours ago";
            } else if (diff < 48 * 60 * 60 * 1000) {
                relativeDateString = "yesterday";
            } else {
                relativeDateString = diff / (24 * 60 * 60 * 1000) + " days ago";
            }
        }
        return relativeDateString;
    }

    /**
     * Example: 3,725,000 ms is 3725 s, which gives "1:02:05". 65,000 ms has no hours, so it gives
     * "1:05". Locale.US keeps the digits ASCII.
     */
    public static String formatDuration(long durationMs) {
        int durationSec = (int) (durationMs / 1000L);
        int hrs = durationSec / 3600;
        int rem = durationSec % 3600;
        int min = rem / 60;
        int sec = rem % 60;
        if (hrs > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hrs, min, sec);
        } else {
            return String.format(Locale.US, "%d:%02d", min, sec);
        }
    }

    public static int getQueryCount(Context context, Uri uri, String selection, String selectionArgs) {

        // The single argument is wrapped in a one-element array, so the selection is expected to
        // hold exactly one placeholder. A null cursor counts as 0.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{selectionArgs}, null);
        if (cursor == null) return 0;
        // Closed once counted, so each call releases its cursor.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The arithmetic divides by millisecond units, so the argument is treated as milliseconds. For
     * example, 3,723,000 gives "01:02:03", and hours are not capped at 24.
     */
    public static String formatElapsedTime(long elapsedSeconds) {
        StringBuffer recordingTime = new StringBuffer();
        int hours = (int) (elapsedSeconds / (3600 * 1000));
        long remainder = elapsedSeconds % (3600 * 1000);
        int minutes = (int) (remainder / (60 * 1000));
        int seconds = (int) (remainder % (60 * 1000) / 1000);

        recordingTime.append(String.format("%02d", hours));
        recordingTime.append(":");
        recordingTime.append(String.format("%02d", minutes));
        recordingTime.append(":");
        recordingTime.append(String.format("%02d", seconds));

        return recordingTime.toString();
    }

    public static void hideKeyboard(IBinder windowToken, Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(windowToken, 0);
        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Returns false as soon as any foreground process lists this app's package. If no process
     * does, or the list is empty, it stays true.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] activeProcesses = processInfo.pkgList;
                for (String activeProcess : activeProcesses) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    /**
     * Matches by fully qualified class name against running services. The first match returns
     * true.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    public static boolean isAndroidQOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    /**
     * Does nothing when the context is null or Wi-Fi is already on. On Android Q and later it
     * opens the Wi-Fi settings panel, and if that throws it tries the Settings app's Wi-Fi screen
     * by explicit component. Older versions open the Wi-Fi settings screen directly.
     */
    @SuppressLint("WrongConstant")
    public static void openWifiSettings(Context context) {
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                if (isAndroidQOrLater()) {
                    try {
                        context.startActivity(new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        try{
                            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                            context.startActivity(new Intent("com.android.settings.wifi.WifiSettings").setComponent(cn));
                        } catch (Exception fallbackError) {
                            e.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                } else {
                    try {
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (NullPointerException | SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public static void scheduleNetworkJob(Context context) {

        UiUtils.logDebug("checknetworkChanged123_onResume" , "scheduleJob");
        ComponentName componentName = new ComponentName(context, NetJobService.class);

        // Job id 0 is fixed, so scheduling again replaces any pending job with the same id instead
        // of queuing a second one.
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(0, componentName);

        // The minimum latency and the override deadline are both 5000 ms, so the job runs about 5
        // seconds after scheduling, as long as any network is available.
        jobInfoBuilder.setMinimumLatency(5000L);
        jobInfoBuilder.setOverrideDeadline(5000L);
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler jobScheduler;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            jobScheduler = context.getSystemService(JobScheduler.class);
        } else {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }

        jobScheduler.schedule(jobInfoBuilder.build());
    }
    public static void showKeyboard(Activity context, View view) {
        // The keyboard is requested only if the view actually takes focus.
        if (view.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 1);
        }
    }

    public static void showSnackbar(Activity activity, String msg) {
        // Anchored to the activity's content root, so the activity must already have its content
        // view set.
        Snackbar.make(activity.findViewById(android.R.id.content), msg,Snackbar.LENGTH_SHORT).show();
    }

    public static void handleTouch(MotionEvent event, View view) {
        // Only ACTION_DOWN presses the view. Every other action, including move, up and cancel,
        // releases it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PressFeedback.press(view);
        } else {
            PressFeedback.release(view);
        }
    }
}
