/*
 * Looks up the stored record for the connected device off the main thread, then shows its saved
 * name in the home screen's device-name view. The record passes from doInBackground to
 * onPostExecute through a field; AsyncTask runs those two steps in that order, and runs
 * onPostExecute on the main thread.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.os.AsyncTask
import android.widget.TextView
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState
import database.MediaDatabase
import ids.ViewIds

internal class LoadDeviceNameTask : AsyncTask<Void?, Void?, Void?>() {
    private var device: DeviceDetailModel? = null

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): Void? {
        // Look up the stored entry for the currently connected device by its IP address
        device = MediaDatabase.getInstance(RemoteHomeActivity.appContext)
            .findDeviceByIp(AppState.connectedDevice!!.ipAddress)
        return null
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(v: Void?) {
        super.onPostExecute(v)
        // With no stored match, the text view keeps whatever text it had.
        if (device != null) {
            val view = (RemoteHomeActivity.appContext as RemoteHomeActivity)
                .findViewById<TextView?>(ViewIds.tv_deviceName)
            view?.text = device?.deviceName
        }
    }
}
