/*
 * Ad-flow action callback that, when fired, attaches the home activity's shared device listener to
 * the given device and starts connecting.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import com.castsdk.device.ConnectableDevice
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper

class ConnectDeviceCallback(private val device: ConnectableDevice) : AdsHelper.AdsController.ActionCallback {
    override fun onAction() {
        // The listener is added before connect() so that connection events reach it.
        device.addListener(RemoteHomeActivity.deviceListener)
        device.connect()
    }
}
