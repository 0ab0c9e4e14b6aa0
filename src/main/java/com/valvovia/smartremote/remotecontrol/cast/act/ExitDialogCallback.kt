package com.valvovia.smartremote.remotecontrol.cast.act

import android.app.Dialog
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogManager

class ExitDialogCallback(private val activity: RemoteHomeActivity) : DialogManager.ExitListener {
    override fun onYes(dialog: Dialog?) {
        // Closes this activity and every activity below it in the same task.
        activity.finishAffinity()
    }

    override fun onNo(dialog: Dialog?) {
        if (dialog != null) {
            dialog.dismiss()
        }
    }
}
