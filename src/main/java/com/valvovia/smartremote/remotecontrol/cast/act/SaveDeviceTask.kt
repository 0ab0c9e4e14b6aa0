/*
 * Inserts or updates a device record in the background, then refreshes the home activity's device
 * list if its parent layout is visible. doInBackground updates the record when findDevice finds a
 * match for the model and inserts it otherwise. It then reads the full list only to log its size.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.os.AsyncTask
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils
import database.MediaDatabase
import ids.ViewIds

class SaveDeviceTask(private val model: DeviceDetailModel) : AsyncTask<Void?, Void?, Void?>() {
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): Void? {
        if (MediaDatabase.getInstance(RemoteHomeActivity.appContext)
                .findDevice(model) != null
        ) {
            MediaDatabase.getInstance(RemoteHomeActivity.appContext)
                .updateDevice(model)
        } else {
            MediaDatabase.getInstance(RemoteHomeActivity.appContext)
                .insertDevice(model)
        }

        // Read only for the debug log; this list is not passed on.
        val list =
            MediaDatabase.getInstance(RemoteHomeActivity.appContext).deviceModel
        UiUtils.logDebug(RemoteHomeActivity.tag, "doInBackground Device: " + list.size)
        return null
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(v: Void?) {
        super.onPostExecute(v)
        val layout =
            (RemoteHomeActivity.appContext as RemoteHomeActivity)
                .findViewById<ConstraintLayout?>(ViewIds.ll_parent)
        // A null layout gives a null visibility, which never equals VISIBLE, so a missing layout
        // or a hidden or gone one skips the reload.
        if (layout?.visibility == View.VISIBLE) {
            (RemoteHomeActivity.appContext as RemoteHomeActivity).loadDeviceList()
        }
    }
}
