/*
 * Renames a stored device in the background, then reloads the activity's device list.
 * doInBackground finds the record that matches the model, sets its name to newName and saves it,
 * then reads the full device list. onPostExecute hands that list to the activity and calls
 * loadDeviceList.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.os.AsyncTask
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils
import database.MediaDatabase

class RenameDeviceTask(
    private val model: DeviceDetailModel,
    private val newName: String,
    private val activity: RemoteHomeActivity
) :
    AsyncTask<Void?, Void?, Void?>() {
    private var list: List<DeviceDetailModel> = ArrayList()

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): Void? {
        val device =
            MediaDatabase.getInstance(RemoteHomeActivity.appContext)
                .findDevice(model)
        // With no matching record nothing is saved, but the list is still read and reloaded.
        if (device != null) {
            device.deviceName = newName
            MediaDatabase.getInstance(RemoteHomeActivity.appContext)
                .saveDevice(device)
        }

        list =
            MediaDatabase.getInstance(RemoteHomeActivity.appContext).deviceModel
        // The refreshed list is assigned in onPostExecute on the main thread, which then reloads
        // the shown list.
        UiUtils.logDebug(
            RemoteHomeActivity.tag,
            "doInBackground Device: " + list.size
        )
        return null
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(v: Void?) {
        super.onPostExecute(v)
        activity.deviceModels = list
        activity.loadDeviceList()
    }
}
