/*
 * Copies a successful launcher app list into the shared AppState.appList; errors leave it
 * untouched.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import com.castsdk.core.AppInfo
import com.castsdk.service.capability.Launcher
import com.castsdk.service.command.ServiceCommandError
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState

class AppListCallback : Launcher.AppListListener {
    override fun onError(error: ServiceCommandError?) {
    }

    override fun onSuccess(appList: MutableList<AppInfo>?) {
        // Cleared before the null check, so a null result still empties the shared list.
        AppState.appList?.clear()
        if (appList != null) {
            AppState.appList!!.addAll(appList)
        }
    }
}
