// Replacement for the device SDK com.castsdk (not served by any registry): discovery events, delivered on the main looper.
package com.castsdk.discovery;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.command.ServiceCommandError;

public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device);

    void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device);

    void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error);
}
