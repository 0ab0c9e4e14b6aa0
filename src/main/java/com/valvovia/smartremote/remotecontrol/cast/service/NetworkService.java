package com.valvovia.smartremote.remotecontrol.cast.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Started by NetJobService: checks whether the phone has a connected network and tells
 * ConnectionService through the local broadcast "net_connectivity_local_check", whose int extra
 * "status" is 2 when connected and 0 when not. It stops itself after each check.
 */
public class NetworkService extends Service {
    public static final String ACTION_CONNECTIVITY_CHECK = "net_connectivity_local_check";
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_NOT_CONNECTED = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();

        Intent status = new Intent(ACTION_CONNECTIVITY_CHECK);
        status.putExtra("status", connected ? STATUS_CONNECTED : STATUS_NOT_CONNECTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
