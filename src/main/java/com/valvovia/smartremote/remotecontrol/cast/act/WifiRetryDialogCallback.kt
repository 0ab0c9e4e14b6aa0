/*
 * Wi-Fi dialog listener whose settings action opens the Wi-Fi settings through UiUtils, using the
 * context given at construction.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.app.Dialog
import android.content.Context
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils

internal class WifiRetryDialogCallback(private val context: Context) : DialogHelper.WifiListener {
    override fun onGoToSettings(dialog: Dialog?) {
        UiUtils.openWifiSettings(context)
    }
}
