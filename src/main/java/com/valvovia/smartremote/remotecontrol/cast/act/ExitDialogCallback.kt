/*
 * Handles the exit dialog: Yes calls finishAffinity, closing this activity and those below it in
 * the task; No dismisses the dialog if one is given.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.app.Dialog
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper

class ExitDialogCallback(private val activity: RemoteHomeActivity) : DialogHelper.ExitListener {
    override fun onYes(dialog: Dialog?) {
        activity.finishAffinity()
    }

    override fun onNo(dialog: Dialog?) {
        if (dialog != null) {
            dialog.dismiss()
        }
    }
}
