/*
 * Bottom-sheet listener that opens the device dialog on the activity passed to its constructor
 * when search is chosen; cancel does nothing.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.app.Dialog
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper

class ReconnectDialogCallbackV(private val activity: RemoteHomeActivity) : DialogHelper.BottomSheetListener {
    override fun onSearchDevice(dialog: Dialog?) {
        activity.showDeviceDialog()
    }

    override fun onCancel(dialog: Dialog?) {
    }
}
