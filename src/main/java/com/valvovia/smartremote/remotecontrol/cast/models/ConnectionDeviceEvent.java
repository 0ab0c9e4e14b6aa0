package com.valvovia.smartremote.remotecontrol.cast.models;

import com.castsdk.device.ConnectableDevice;

/**
 * EventBus event about a TV. StorageActivity posts it with isSecondTimeConnect true to have
 * RemoteHomeActivity connect the chosen device; RemoteHomeActivity posts it with false once that
 * device is ready. isOpenDpad asks RemoteHomeActivity to open the number keypad instead.
 */
public class ConnectionDeviceEvent {
    public final ConnectableDevice device;
    public final boolean isSecondTimeConnect;
    public boolean isOpenDpad;

    public ConnectionDeviceEvent(ConnectableDevice device, boolean isSecondTimeConnect) {
        this.device = device;
        this.isSecondTimeConnect = isSecondTimeConnect;
    }
}
