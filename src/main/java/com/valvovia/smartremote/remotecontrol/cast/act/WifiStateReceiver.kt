/*
 * Reacts to Wi-Fi network state broadcasts by driving the home activity's dialogs and device
 * search. On CONNECTED it dismisses the current dialog and restarts search one second later. On
 * DISCONNECTED it shows the Wi-Fi-disconnected dialog when an app context exists, then stops
 * search.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler

class WifiStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
            val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            // A missing extra gives a null state, which falls to the else branch and is ignored.
            val wifiState = info?.state
            when (wifiState) {
                NetworkInfo.State.CONNECTED -> {
                    RemoteHomeActivity.dialogHelper?.dismissCurrentDialog()
                    // The no-argument Handler posts to the looper of the thread running onReceive.
                    Handler().postDelayed({ restartWifiReconnect() }, 1000)
                }

                NetworkInfo.State.DISCONNECTED -> {
                    val appContext = RemoteHomeActivity.appContext
                    if (appContext != null) {
                        RemoteHomeActivity.dialogHelper?.showWifiDisconnectedDialog(
                            appContext,
                            WifiRetryDialogCallback(appContext)
                        )
                    }
                    // Search stops even when no context is available for the dialog.
                    RemoteHomeActivity.stopSearchService()
                }

                else -> {}
            }
        }
    }

    private fun restartWifiReconnect() {
        RemoteHomeActivity.startSearchService()
    }
}
