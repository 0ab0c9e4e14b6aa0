/*
 * Wraps the cast SDK's device discovery singleton in a service that clients reach in the same
 * process through a binder. Starting the service initialises DiscoveryManager with the
 * application, registers the default device types and turns pairing on. A bound client then sets
 * its listener, calls startSearch and stopSearch, and finally calls release, which detaches that
 * listener and destroys the manager. The listener field is the only state these calls share.
 */
package com.valvovia.smartremote.remotecontrol.cast.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

public final class CastDeviceSearchServices extends Service {

    /**
     * Lets a client in the same process get this service object directly after binding.
     */
    public final class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public final CastDeviceSearchServices getService() {
            return CastDeviceSearchServices.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private DiscoveryManagerListener listener;


    public final void release() {
        DiscoveryManager.getInstance().removeListener(listener);
        DiscoveryManager.getInstance().onDestroy();
    }


    /**
     * Call setListener first, because the listener held at this moment is the one added, and
     * release later removes that same reference.
     */
    public final void startSearch() {
        DiscoveryManager.getInstance().addListener(listener);
        DiscoveryManager.getInstance().start();
    }

    public final void stopSearch() {
        DiscoveryManager.getInstance().stop();
    }

    public final void setListener(DiscoveryManagerListener listener) {

        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        UiUtils.logDebug("servicelifecycle123_onCreate", "onCreate");
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request and initialises the singleton that each other method reaches
        // through getInstance.
        DiscoveryManager.init(MyApplication.Companion.getApplicationInstance());
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        return START_STICKY;
    }




}
