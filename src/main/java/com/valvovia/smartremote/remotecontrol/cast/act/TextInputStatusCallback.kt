/*
 * Text-input status listener that logs each successful status report under a fixed tag and ignores
 * errors.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import com.castsdk.core.TextInputStatusInfo
import com.castsdk.service.capability.TextInputControl
import com.castsdk.service.command.ServiceCommandError
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils

internal class TextInputStatusCallback : TextInputControl.TextInputStatusListener {
    override fun onError(error: ServiceCommandError?) {}
    override fun onSuccess(keyboardStatusInfo: TextInputStatusInfo?) {
        // String concatenation renders a null status as the text null.
        UiUtils.logDebug("TAG", "onSuccess: " + keyboardStatusInfo)
    }
}
