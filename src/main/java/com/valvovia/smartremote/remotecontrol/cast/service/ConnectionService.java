/*
 * Runs a bound Android service that holds one cast session to a ConnectableDevice and relays
 * control between a client and the device. The client binds through LocalBinder, calls
 * connectDevice to hand over the device, its MediaPlayer and the client's Messenger, then drives
 * playback either by direct calls or by Message codes sent to getMessenger. playMedia picks a
 * video, image or audio launch by media type; a successful launch stores mediaControl and
 * launchSession, subscribes to play-state changes, posts a foreground notification and starts a
 * one-second position poll. Results travel back to the client as numbered Message codes through
 * sendMessage, and the playing and autoplay flags are mirrored into the application prefs. An
 * image slideshow advances through the playlist on a Handler, and a local connectivity broadcast
 * or a failed launch ends the session through stopCasting.
 */
package com.valvovia.smartremote.remotecontrol.cast.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.castsdk.core.MediaInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import i5.MediaUrlResolver;

import j5.ConnectivityReceiver;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Members are public so a same-process client holding getService() can read device, mediaControl
 * and launchSession directly. The TimerTask in startPositionTimer runs fetchPosition and
 * fetchDuration on the Timer's own thread, not on the thread of the Handlers.
 */
public class ConnectionService extends Service {
    /**
     * Returned from every onBind; clients cast it to LocalBinder to reach this instance.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * Inbound command channel; IncomingHandler is built at field initialisation, so it uses the
     * Looper of the thread constructing the service.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Set only by connectDevice; while it is null, playMedia and stopCasting do nothing.
     */
    public ConnectableDevice device;
    /**
     * Stays null until a video or audio launch succeeds; play, pause, seek, rewind, fastForward
     * and the position queries all skip silently while it is null.
     */
    public MediaControl mediaControl = null;
    public MediaPlayer mediaPlayer;
    public LaunchSession launchSession;
    /**
     * Replaced by playMedia, setPlaylist and inbound code 7; read by notifications and by the
     * play-state listener, so it must be set before subscribePlayState runs.
     */
    MediaModel currentModel;
    /**
     * sendMessage drops every outgoing message while this is null, that is, before connectDevice.
     */
    Messenger clientMessenger;
    /**
     * Created in onCreate, registered for the notification button actions in
     * setNotificationButtons and unregistered in onDestroy.
     */
    ConnectivityReceiver connectivityReceiver;
    /**
     * Latch for the network receiver: once true, further loss broadcasts are ignored, and nothing
     * in this class sets it back to false.
     */
    boolean connectivityLost = false;
    /**
     * Null until showNotification first runs, which is why every cancelAll call is guarded.
     */
    public NotificationManager notificationManager;
    private Context context;
    /**
     * Created by startAutoPlay, so it is null until a slideshow has been started; each cancel path
     * checks it first.
     */
    private Handler autoPlayHandler;
    /**
     * Supplied by setPlaylist together with playlistIndex; autoPlayRunnable assumes both are set
     * before a slideshow starts.
     */
    private List<MediaModel> playlist;
    private int playlistIndex;
    /**
     * Holds seconds once reloaded from the slideshow-duration pref and is multiplied by 1000 when
     * posting; the initial 5000 only reaches the first log line in startAutoPlay before being
     * overwritten.
     */
    private int autoPlayTime = 5000;
    /**
     * At most one Timer exists at a time; startPositionTimer replaces it and stopPositionTimer
     * cancels and clears it.
     */
    private Timer positionTimer;
    public final int positionIntervalMs = (int) TimeUnit.SECONDS.toMillis(1L);
    /**
     * One slideshow step: advances the index first, then shows that item or ends casting once the
     * list is exhausted. Example with a list of 4 and index 2: index becomes 3, item 3 is shown
     * and the next step is posted; the following run makes index 4, which fails 4 < 4, so
     * stopCasting ends the session.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            UiUtils.logDebug("current53445_bbbppp_list", String.valueOf(playlist.size()));
            UiUtils.logDebug("current53445_bbbppp", String.valueOf(playlistIndex));

            // The increment also happens on the final run, so getPlaylistIndex reports
            // playlist.size() after the slideshow ends.
            playlistIndex++;
            if (playlistIndex < playlist.size()) {

                UiUtils.logDebug("current53445_aaaappp", String.valueOf(playlistIndex));

                MediaModel model = playlist.get(playlistIndex);
                UiUtils.logDebug("current53445_temo_model", String.valueOf(model.getCurrent_position()));


                // In the background the service casts the next item itself; in the foreground it
                // sends code 11 with the model and leaves starting playback to the client.
                if (UiUtils.isAppInBackground(ConnectionService.this)) {
                    try {
                        playMedia(playlist.get(playlistIndex));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendMessage(11, model);
                }

                // The duration pref is read again on every step, so a change takes effect from the
                // next delay on.
                autoPlayTime = MyApplication.Companion.getApplicationInstance().getPrefs().getImageSlideShowDuration();
                autoPlayHandler.postDelayed(this, autoPlayTime * 1000);
            } else {
                UiUtils.logDebug("current53445_elseeee", "elseeee");
                stopCasting();
            }


        }
    };
    /**
     * Drives which of the play and pause buttons the notification shows, and is copied into the
     * mediaPlaying pref whenever it changes.
     */
    private boolean isPlaying = false;
    /**
     * Reposts itself every second only while device is non-null; if device is still null at the
     * first run, one second after onCreate, the chain ends and nothing in this class restarts it.
     */
    Runnable deviceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (device != null) {
                UiUtils.logDebug("device123456123_", device.isConnected() ? "connected" : "disconnected");
                deviceCheckHandler.postDelayed(this, 1000);
            }
        }
    };
    private Handler deviceCheckHandler;
    /**
     * Registered through LocalBroadcastManager in onBind, so it hears only in-process local
     * broadcasts with the action checked below.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UiUtils.logDebug("castnet12345_service", "onReceive_service");

            if (intent.getAction().equalsIgnoreCase("net_connectivity_local_check")) {

                int status = intent.getIntExtra("status", -1);
                UiUtils.logDebug("castnet12345_service_status", String.valueOf(status));
                // Any status other than STATUS_CONNECTED counts as lost, including the -1 default used when the
                // broadcast carries no "status" extra.
                if (status != NetworkService.STATUS_CONNECTED) {
                    // Makes the loss handling run once: stopCasting is called, and code 18 is sent
                    // if the app is in the foreground.
                    if (!connectivityLost) {
                        connectivityLost = true;
                        stopCasting();

                        UiUtils.logDebug("castnet12345_service_iffff", "iffff");

                        if (!UiUtils.isAppInBackground(ConnectionService.this.context)) {
                            sendMessage(18, null);
                        }
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("net_connectivity_local_check");
        LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver, filter);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = MyApplication.Companion.getApplicationInstance();
        UiUtils.logDebug("device123422_ConnectionService", "onCreate");
        connectivityReceiver = new ConnectivityReceiver(context, this);
        UiUtils.scheduleNetworkJob(context);

        deviceCheckHandler = new Handler();
        // The first device check runs one second after creation.
        deviceCheckHandler.postDelayed(deviceCheckRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.logDebug("service12345_onServiceDestroy", "onDestroy");
        // unregisterReceiver throws when the receiver was never registered, which is the case if
        // setNotificationButtons never ran, so the failure is caught and only printed.
        try {
            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkReceiver);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        if (deviceCheckHandler != null) {
            deviceCheckHandler.removeCallbacks(deviceCheckRunnable);
        }
        stopPositionTimer();
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }


    /**
     * Safe to call repeatedly; once the Timer is cancelled it cannot be rescheduled, so the field
     * is cleared and startPositionTimer must build a new one.
     */
    private void stopPositionTimer() {
        if (this.positionTimer == null) {
            return;
        } else {
            this.positionTimer.cancel();
            this.positionTimer = null;
        }
    }

    /**
     * Asks the device to move playback to the given position and restarts position polling whether
     * the seek succeeds (code 15) or fails (code 6), since Paused or Buffering may have stopped
     * the timer. Does nothing without a mediaControl.
     */
    public void seek(long position) throws JSONException {
        if (mediaControl != null) {
            mediaControl.seek(position, new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    sendMessage(15, null);
                    startPositionTimer();

                }

                @Override
                public void onError(ServiceCommandError error) {
                    sendMessage(6, null);
                    startPositionTimer();

                }
            });
        }
    }

    public List<MediaModel> getPlaylist() {
        return playlist;
    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    /**
     * Ends the session only when a device is set: closes the launch session, stops polling, sends
     * code 3, clears the playing and autoplay prefs and stops any slideshow before leaving the
     * foreground and asking the service to stop. While a client is still bound, stopSelf does not
     * destroy the service.
     */
    public void stopCasting() {
        if (device != null) {
            if (launchSession != null) {
                // Passes no listener, so the result of closing is not observed.
                launchSession.close(null);
            }

            launchSession = null;
            stopPositionTimer();


            sendMessage(3, null);

            isPlaying = false;
            MyApplication.Companion companion = MyApplication.Companion;
            companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
            companion.getApplicationInstance().getPrefs().setAutoplayOn(false);


            if (autoPlayHandler != null) {
                stopAutoPlay();
            }
            // After stopAutoPlay, whose notification refresh would bring the foreground back.
            stopForeground(true);
            stopSelf();
        }
    }

    private void playAudio(String url, MediaModel model) {

        String icon = MediaUrlResolver.resolve(context, model.getMedia_thumb());

        UiUtils.logDebug("iconurl1234_", icon);


        String mime;
        if (model.getMedia_name().contains(".mp3") || model.getMedia_name().contains(".wav") || model.getMedia_name().contains(".ogg") || model.getMedia_name().contains(".flac")) {
            mime = "audio/*";
        } else {
            mime = "audio/mp3";
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(url, mime)
                .setTitle(model.getMedia_name())
                .setIcon(icon)
                .build();

        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                // mediaControl is stored before subscribePlayState because that method returns
                // early while it is null.
                mediaControl = object.mediaControl;
                try {
                    subscribePlayState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                launchSession = object.launchSession;
                isPlaying = true;
                MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                showNotification(model);
                startPositionTimer();

            }

            // stopCasting already sends code 3, so the client sees code 3 followed by code 8
            // carrying the error text.
            @Override
            public void onError(ServiceCommandError error) {
                UiUtils.logDebug("test12341231_error", String.valueOf(error));
                stopCasting();
                sendMessage(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });

    }

    private void playVideo(String url, MediaModel model) {

        String icon = MediaUrlResolver.resolve(context, model.getMedia_thumb());


        Log.e("ConnectionService", "playVideo: " + url);
        String mime;
        if (model.getMedia_name().contains(".mp4") || model.getMedia_name().contains(".flv") || model.getMedia_name().contains(".mkv") || model.getMedia_name().contains(".webm") || model.getMedia_name().contains(".3gp") || model.getMedia_name().contains(".rmvb") || model.getMedia_name().contains(".mov") || model.getMedia_name().contains(".ts") || model.getMedia_name().contains(".m3u8")) {
            mime = "video/*";
        } else {
            mime = "video/mp4";
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(url, mime)
                .setTitle(model.getMedia_name())
                .setIcon(icon)
                .build();

        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                mediaControl = object.mediaControl;
                try {
                    subscribePlayState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                launchSession = object.launchSession;
                isPlaying = true;
                MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                showNotification(model);
                startPositionTimer();

            }

            @Override
            public void onError(ServiceCommandError error) {
                UiUtils.logDebug("test12341231_error", String.valueOf(error));
                stopCasting();
                sendMessage(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });


    }

    /**
     * Displays an image; mediaControl is not replaced and no play-state subscription is made, so
     * images report nothing back. Names without a listed extension, such as "photo.webp", are sent
     * as "image/jpeg".
     */
    private void showImage(String url, MediaModel model) {
        String icon = MediaUrlResolver.resolve(context, model.getMedia_thumb());


        String mime;
        if (model.getMedia_name().contains(".jpg") || model.getMedia_name().contains(".jpeg") || model.getMedia_name().contains(".png") || model.getMedia_name().contains(".gif") || model.getMedia_name().contains(".bmp")) {
            mime = "image/*";
        } else {
            mime = "image/jpeg";
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(url, mime)
                .setTitle(model.getMedia_name())
                .setIcon(icon)
                .build();

        mediaPlayer.displayImage(mediaInfo, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                // The playing flag is taken from prefs rather than forced to true, so the
                // notification matches whether a slideshow is running.
                isPlaying = MyApplication.Companion.getApplicationInstance().getPrefs().isMediaPlaying();
                showNotification(model);
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                UiUtils.logDebug("ConnectionService", "onError: " + error.getMessage());
                stopCasting();
                sendMessage(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });

    }

    /**
     * Resolves the URL and records the model, then dispatches by media type: 1 is video, 2 is
     * image and 3 is audio, each only if the device reports the matching capability, otherwise
     * code 8 with a text. Any other type, or a null device, does nothing beyond that bookkeeping.
     */
    public void playMedia(MediaModel mediaModel) throws JSONException, UnsupportedEncodingException {
        String url = getMediaUrl(mediaModel);
        UiUtils.logDebug("ConnectionService", "playCast: " + url);

        UiUtils.logDebug("device123422_", url);
        UiUtils.logDebug("device123422_type", String.valueOf(mediaModel.getMedia_type()));
        currentModel = mediaModel;


        if (device != null) {
            if (mediaModel.getMedia_type() == 1) {

                UiUtils.logDebug("ConnectionService", "playCast: " + currentModel.getMedia_type());

                // Starting a video cancels any pending slideshow step; the image branch does not,
                // which lets autoPlayRunnable keep calling playMedia for images.
                if (autoPlayHandler != null) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setAutoplayOn(false);
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }
                if (device.hasCapability("MediaPlayer.Play.Video")) {
                    playVideo(url, mediaModel);
                } else {
                    sendMessage(8, "Your Device is not compatible with this feature");
                }
            } else if (currentModel.getMedia_type() == 2) {

                if (device.hasCapability("MediaPlayer.Display.Image")) {
                    showImage(url, mediaModel);

                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }

                } else {
                    sendMessage(8, "Your Device is not compatible with this feature");
                }

            } else if (currentModel.getMedia_type() == 3) {
                if (autoPlayHandler != null) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setAutoplayOn(false);
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                }
                if (device.hasCapability("MediaPlayer.Play.Audio")) {
                    playAudio(url, mediaModel);
                } else {
                    sendMessage(8, "Your Device is not compatible with this feature");
                }
            }
        }
    }


    // Sends a message code with an optional serializable extra to the bound client.
    public void sendMessage(int what, Object value) {
        // The value must implement Serializable or the cast throws ClassCastException; callers
        // pass Integers, Strings, MediaModels or the error object. The message is built even when
        // no client is attached and is then discarded.
        Message message = Message.obtain(null, what);
        if (value != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra", ((Serializable) value));
            message.setData(bundle);
        }
        if (clientMessenger != null) {
            try {
                UiUtils.logDebug("test1234123_try", "try");
                clientMessenger.send(message);
            } catch (RemoteException e) {
                UiUtils.logDebug("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }


    /**
     * Must run before playMedia or any control call; a null device throws at the log line because
     * toString is called on it.
     */
    public void connectDevice(ConnectableDevice device, MediaPlayer mediaPlayer, Messenger messenger) {
        this.device = device;
        this.mediaPlayer = mediaPlayer;
        this.clientMessenger = messenger;
        UiUtils.logDebug("ConnectionService", "setConnectableDevice: " + this.device.toString());
    }

    /**
     * Clients send inbound command codes here; IncomingHandler dispatches them.
     */
    public Messenger getMessenger() {
        return messenger;
    }

    public MediaModel getCurrentModel() {
        return currentModel;
    }


    /**
     * Points the stop, pause and play buttons at package-scoped broadcasts and registers
     * connectivityReceiver for those actions. All three PendingIntents use request code 0 but stay
     * distinct because their actions differ. API 31 and later require an explicit mutability flag,
     * hence FLAG_IMMUTABLE there. It runs on every showNotification call.
     */
    public void setNotificationButtons(RemoteViews remoteViews) {

        Intent stopIntent;
        Intent pauseIntent;
        Intent playIntent;

        // Addressed to this app only, so no other app can receive or answer them.
        stopIntent = new Intent("com.example.me.castnewproject1.delete").setPackage(getPackageName());
        pauseIntent = new Intent("com.example.me.castnewproject1.pause").setPackage(getPackageName());
        playIntent = new Intent("com.example.me.castnewproject1.play").setPackage(getPackageName());

        if (Build.VERSION.SDK_INT >= 31) {

            remoteViews.setOnClickPendingIntent(R.id.notification_btn_stop, PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_pause, PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_play, PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_IMMUTABLE));
        } else {

            remoteViews.setOnClickPendingIntent(R.id.notification_btn_stop, PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_pause, PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_play, PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.me.castnewproject1.delete");
        intentFilter.addAction("com.example.me.castnewproject1.pause");
        intentFilter.addAction("com.example.me.castnewproject1.play");

        // API 33 and later accept an exported flag; the receiver is registered as not exported,
        // which matches the package-scoped intents.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    /**
     * Call before startAutoPlay; playlistIndex should be the position of mediaModel in the list,
     * because the first slideshow step shows index plus one.
     */
    public void setPlaylist(MediaModel mediaModel, List<MediaModel> playlist, int playlistIndex) {
        this.currentModel = mediaModel;
        this.playlist = playlist;
        this.playlistIndex = playlistIndex;
    }

    /**
     * Needs a control, a device and the position capability; the reply goes to the client as code
     * 17, narrowed from long to int, and errors are only logged.
     */
    public void fetchPosition() throws JSONException {
        if (mediaControl != null && device != null && device.hasCapability("MediaControl.Position")) {
            mediaControl.getPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long object) {
                    sendMessage(17, object.intValue());
                }

                @Override
                public void onError(ServiceCommandError error) {
                    UiUtils.logDebug("ConnectionService", "onError: " + error.getMessage());
                }
            });
        }
    }

    /**
     * Reports the duration as code 16 (narrowed to int) or the error object as code 6; called on
     * every position tick.
     */
    public void fetchDuration() throws JSONException {
        if (mediaControl != null && device.hasCapability("MediaControl.Duration")) {
            mediaControl.getDuration(new MediaControl.DurationListener() {
                @Override
                public void onSuccess(Long object) {
                    sendMessage(16, object.intValue());
                }

                @Override
                public void onError(ServiceCommandError error) {
                    sendMessage(6, error);
                }
            });
        }
    }

    /**
     * Cancels any running timer first so that only one poll exists, then queries position and
     * duration immediately and every positionIntervalMs (1000 ms) after that. A JSONException in
     * one query does not stop the other.
     */
    public void startPositionTimer() {
        if (this.positionTimer != null) {
            this.positionTimer.cancel();
            this.positionTimer = null;
        }
        this.positionTimer = new Timer();
        this.positionTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    fetchPosition();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    fetchDuration();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, this.positionIntervalMs);
    }

    /**
     * Subscribes only for non-image media with a live control. Finished ends the session; Idle and
     * Unknown only stop polling; Buffering stops polling and sends code 13; Paused sends code 2,
     * refreshes the notification and stops polling; Playing sends code 1, refreshes the
     * notification and restarts polling. Errors from the subscription are ignored.
     */
    public void subscribePlayState() throws JSONException {
        if (mediaControl != null) {
            if (currentModel.getMedia_type() != 2) {
                mediaControl.subscribePlayState(new MediaControl.PlayStateListener() {
                    @Override
                    public void onSuccess(MediaControl.PlayStateStatus playStateStatus) {
                        switch (playStateStatus) {
                            case Finished:

                                if (currentModel.getMedia_type() != 2) {
                                    isPlaying = false;
                                    MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                                    stopCasting();
                                    stopPositionTimer();
                                    UiUtils.logDebug("playstate1234_Finished", "Finished");
                                }
                                break;
                            case Idle:
                                isPlaying = false;
                                MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                                stopPositionTimer();
                                UiUtils.logDebug("playstate1234_Idle", "Idle");
                                break;
                            case Buffering:
                                isPlaying = false;
                                stopPositionTimer();
                                MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                                if (currentModel.getMedia_type() != 2) {
                                    sendMessage(13, currentModel);
                                }

                                UiUtils.logDebug("playstate1234_Buffering", "Buffering");
                                break;
                            case Paused:
                                isPlaying = false;
                                MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                                sendMessage(2, currentModel);
                                showNotification(currentModel);
                                stopPositionTimer();
                                UiUtils.logDebug("playstate1234_Paused", "Paused");
                                break;
                            case Playing:
                                isPlaying = true;
                                MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                                sendMessage(1, currentModel);
                                showNotification(currentModel);
                                if (currentModel.getMedia_type() != 2) {
                                    startPositionTimer();
                                }
                                UiUtils.logDebug("playstate1234_Playing", "Playing");
                                break;
                            case Unknown:
                                UiUtils.logDebug("playstate1234_Unknown", "Unknown");
                                stopPositionTimer();
                                break;
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
            }
        }
    }

    @SuppressLint({"NewApi", "CheckResult"})
    public void showNotification(MediaModel model) {
        if (model != null) {
            long startTime = System.currentTimeMillis();
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_small_notification);
            Bitmap bitmap;
            // With a thumbnail set, video (type 1) builds its bitmap from the media path itself
            // and other types decode the thumbnail file; a null or empty thumbnail falls back to
            // the app icon. A decode that fails leaves the bitmap null.
            if (model.getMedia_thumb() != null && !model.getMedia_thumb().equalsIgnoreCase("")) {
                if (model.getMedia_type() == 1) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(model.getMedia_path(), MediaStore.Images.Thumbnails.MINI_KIND);
                } else {
                    bitmap = BitmapFactory.decodeFile(model.getMedia_thumb());
                }
            } else {
                UiUtils.logDebug("device123422_ConnectionService123", "elseeeee");
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            }


            remoteViews.setImageViewBitmap(R.id.notification_image, bitmap);

            remoteViews.setTextViewText(R.id.notification_main_text, model.getMedia_name());
            remoteViews.setTextViewText(R.id.notification_sub_text, device != null && device.getFriendlyName() != null ? "Casting to " + device.getFriendlyName() : "Casting");
            setNotificationButtons(remoteViews);
            if (isPlaying) {
                remoteViews.setViewVisibility(R.id.notification_btn_play, View.GONE);
                remoteViews.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.notification_btn_pause, View.GONE);
            }


            // Images have no play or pause control, so the whole play/pause group is hidden for
            // type 2.
            if (model.getMedia_type() == 2) {
                remoteViews.setViewVisibility(R.id.si_play_pause_layout, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.si_play_pause_layout, View.VISIBLE);
            }

            Intent mainIntent = StorageActivity.createIntent(getApplicationContext(), getString(R.string.menu_videos), "Videos");
            PendingIntent mainPendingIntent;

            // From API 31 a PendingIntent must declare mutability; older versions pass no flags.
            if (Build.VERSION.SDK_INT >= 31) {
                Log.e("ConnectionService", "newNotification if....: ");
                mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_MUTABLE);


            } else {
                mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ConnectionService.this);
            builder.setSmallIcon(R.drawable.app_icon);


            builder.setAutoCancel(false)
                    .setCustomContentView(remoteViews)
                    .setContentIntent(mainPendingIntent);


            String channelId = "com.example.me.10001";
            // The channel is created on every call; re-creating an existing channel id does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(channelId, "Cast Notification", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                builder.setChannelId(channelId);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = builder.build();

            // Marks the notification ongoing so the user cannot swipe it away while casting.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(1, notification);
        }
    }

    @SuppressLint("LongLogTag")
    public String getMediaUrl(MediaModel model) {
        String url = model.getMedia_path();
        if (url != null && url.startsWith("/")) {
            url = "file://" + url;
            return MediaUrlResolver.resolve(context, url);
        }
        return MediaUrlResolver.resolve(context, url);
    }

    /**
     * Starts the image slideshow: sets the autoplay and playing prefs, shows the notification with
     * the pause button, and posts the first step after the pref duration; for example 3 seconds
     * gives a 3000 ms delay. Code 9 tells the client it has started.
     */
    public void startAutoPlay() {
        UiUtils.logDebug("current53445_onImageAutoPlayStart", "onImageAutoPlayStart");
        UiUtils.logDebug("current53445_AUTOPLAY_TIME", String.valueOf(autoPlayTime));
        isPlaying = true;
        MyApplication.Companion.getApplicationInstance().getPrefs().setAutoplayOn(isPlaying);
        MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
        showNotification(currentModel);

        autoPlayHandler = new Handler();
        autoPlayTime = MyApplication.Companion.getApplicationInstance().getPrefs().getImageSlideShowDuration();
        UiUtils.logDebug("current53445_AUTOPLAY_TIME111", String.valueOf(autoPlayTime));
        autoPlayHandler.postDelayed(autoPlayRunnable, autoPlayTime * 1000);
        sendMessage(9, null);
    }

    /**
     * Clears the autoplay and playing prefs, refreshes the notification to show play, sends code
     * 10 and drops any pending step; the playlist position is kept.
     */
    public void stopAutoPlay() {
        isPlaying = false;
        MyApplication.Companion.getApplicationInstance().getPrefs().setAutoplayOn(isPlaying);
        MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
        showNotification(currentModel);

        sendMessage(10, null);
        if (autoPlayHandler != null) {
            autoPlayHandler.removeCallbacks(autoPlayRunnable);
        }
    }

    /**
     * State changes only after the device confirms: success sets not-playing, sends code 2 and
     * refreshes the notification; failure sends code 6 with the error text.
     */
    public void pause() {
        if (mediaControl != null) {
            try {
                mediaControl.pause(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = false;
                        MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                        sendMessage(2, null);
                        showNotification(currentModel);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of pause: on confirmation sets playing, sends code 1 and refreshes the notification,
     * otherwise code 6.
     */
    public void play() {
        if (mediaControl != null) {
            try {
                mediaControl.play(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = true;
                        MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                        sendMessage(1, null);
                        showNotification(currentModel);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After a successful rewind, playback is resumed through play(), which reports its own result
     * as code 1 or 6, and code 5 is then sent.
     */
    public void rewind() {
        if (mediaControl != null) {
            try {
                mediaControl.rewind(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = false;
                        MyApplication.Companion.getApplicationInstance().getPrefs().setMediaPlaying(isPlaying);
                        play();
                        sendMessage(5, null);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success resumes playback through play() and sends code 4; play() reports its own result
     * separately.
     */
    public void fastForward() {
        if (mediaControl != null) {
            try {
                mediaControl.fastForward(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        play();
                        sendMessage(4, null);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same-process binding only: the client receives this very service object.
     */
    public class LocalBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }

    }

    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case 3:
                    stopCasting();
                    break;
                case 1:
                    play();
                    break;
                case 2:
                    pause();
                    break;
                case 7: {
                    UiUtils.logDebug("test12341231_playclicked11", "MSG_ON_MEDIA_BEGIN");
                    // Code 7 requires a MediaModel under "model"; without it currentModel becomes
                    // null and the log call throws.
                    currentModel = (MediaModel) msg.getData().getSerializable("model");
                    UiUtils.logDebug("mediaModel1234_playclicked", String.valueOf(currentModel.toString()));
                    try {
                        playMedia(currentModel);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        Log.e("ConnectionService", "handleMessage: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                }
                case 5:
                    rewind();
                    break;
                case 4:
                    fastForward();
                    break;
                case 9:
                    startAutoPlay();
                    break;
                case 10:
                    stopAutoPlay();
                    break;
                case 12: {
                    try {
                        subscribePlayState();
                    } catch (JSONException e) {
                        UiUtils.logDebug("ConnectionService", "handleMessage: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;

                case 15:
                    // getInt returns 0 when the extra is absent, so a bare code 15 seeks to
                    // position 0.
                    int pos = msg.getData().getInt("model");
                    try {
                        seek(pos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
