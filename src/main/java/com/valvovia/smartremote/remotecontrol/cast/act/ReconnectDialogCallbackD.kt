/*
 * Bottom-sheet listener whose search action opens the device dialog through the static appContext
 * home activity; cancelling does nothing.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.app.Dialog
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper

class ReconnectDialogCallbackD : DialogHelper.BottomSheetListener {
    override fun onSearchDevice(dialog: Dialog?) {
        (RemoteHomeActivity.appContext as RemoteHomeActivity).showDeviceDialog()
    }

    override fun onCancel(dialog: Dialog?) {
    }
}
