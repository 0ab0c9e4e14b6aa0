/*
 * Adds a device record and refreshes the activity's device list in the background, then toggles
 * the recent-devices section on the main thread. doInBackground adds the model, reads back the
 * full list and assigns it to activity.deviceModels. onPostExecute then shows either the recent
 * title or the empty-state layout, based on that list.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.os.AsyncTask
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ids.ViewIds
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel
import database.MediaDatabase

class LoadDevicesTask(private val model: DeviceDetailModel, private val activity: RemoteHomeActivity) :
    AsyncTask<Void?, Void?, Void?>() {
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): Void? {
        MediaDatabase.getInstance(RemoteHomeActivity.appContext)
            .addDevice(model)

        // The list is read after addDevice has returned, so the read runs after the add.
        val devices =
            MediaDatabase.getInstance(RemoteHomeActivity.appContext).deviceModel
        activity.deviceModels = devices
        return null
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(v: Void?) {
        super.onPostExecute(v)
        // An empty list hides the title and shows the error layout; a non-empty list does the
        // reverse.
        if (activity.deviceModels.isEmpty()) {
            val view = activity.findViewById<TextView?>(ViewIds.tv_titleRecent)
            view?.visibility = View.GONE
            (activity.findViewById<View?>(ViewIds.llErrorRecent) as LinearLayout).visibility = View.VISIBLE
        } else {
            val view = activity.findViewById<TextView?>(ViewIds.tv_titleRecent)
            view?.visibility = View.VISIBLE
            val errorLayout = (activity.findViewById<View?>(ViewIds.llErrorRecent) as LinearLayout?)
            errorLayout?.visibility = View.GONE
        }
    }
}
