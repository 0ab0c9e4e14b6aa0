/*
 * Runs the main remote-control screen. It starts and binds a discovery service, keeps found TVs
 * whose friendly name contains "samsung" or "Samsung", and connects to a chosen one after an
 * interstitial ad. Key presses pass a press counter that interposes ads unless a timed free-access
 * window runs, then go to registered listeners. The companion object holds shared state; its
 * appContext must be this activity, set first in onCreate, because listeners cast it back. Found
 * devices flow through updateTVList into tvList, which DeviceListDialog lists eight seconds after
 * opening; a tap connects, and onDeviceReady updates the screen.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.castsdk.core.AppInfo
import com.castsdk.core.TextInputStatusInfo
import com.castsdk.device.ConnectableDevice
import com.castsdk.device.ConnectableDeviceListener
import com.castsdk.discovery.DiscoveryManager
import com.castsdk.discovery.DiscoveryManagerListener
import com.castsdk.service.DeviceService
import com.castsdk.service.capability.Command
import com.castsdk.service.capability.Launcher
import com.castsdk.service.capability.TextInputControl
import com.castsdk.service.command.ServiceCommandError
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.microsoft.appcenter.analytics.Analytics
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication
import com.valvovia.smartremote.remotecontrol.cast.models.ButtonKeyEvent
import com.valvovia.smartremote.remotecontrol.cast.models.ConnectionDeviceEvent
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel
import com.valvovia.smartremote.remotecontrol.cast.service.CastDeviceSearchServices
import com.valvovia.smartremote.remotecontrol.cast.service.FreeAccessServices
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils
import com.valvovia.smartremote.remotecontrol.cast.views.ViewPagerNoSwipe
import com.samsung.smart.remotecontrol.cast.R

import app.adapter.DeviceDetailAdapter
import app.adapter.DeviceListAdapter
import app.adapter.MainTabsPagerAdapter
import app.adapter.PopupAdapter

import templates.NativeTemplateStyle
import database.MediaDatabase
import effects.ButtonEffects
import ids.ViewIds
import listeners.ControlKeyListener
import listeners.KeyEventListener
import viewmodel.BottomSheetViewModel
import viewmodel.BottomSheetViewModelFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar

/**
 * Hosts two panels, the remote and the saved-device list, switched by visibility. The device list
 * opens by tapping the device name and closes by back, the back label or a completed connection.
 */
class RemoteHomeActivity : AppCompatActivity() {
    /**
     * Intent for FreeAccessServices, rebuilt by refreshFreeAccessTimer each time it takes its
     * countdown branch.
     */
    private var freeAccessIntent: Intent? = null
    /**
     * Obtained in onCreate. vibrate() calls it through a safe call, so a press before onCreate
     * finishes does not vibrate.
     */
    private var vibrator: Vibrator? = null
    /**
     * Receives every key code that sendKeyToTv does not route to controlKeyListener. It is set by
     * setTvKeyListener, and while it is null those keys are dropped without notice.
     */
    private var tvKeyListener: KeyEventListener? = null
    /**
     * Receives the eight key codes listed in sendKeyToTv. Only one listener is held, so a later
     * setControlKeyListener call replaces the earlier one.
     */
    private var controlKeyListener: ControlKeyListener? = null
    /**
     * Shared by the text-send dialog in showSearchDialog and the custom-name dialog in
     * showDevicePopupMenu. Each dismisses a showing one before building its replacement, so at
     * most one of them is held.
     */
    private var searchDialog: Dialog? = null
    /**
     * The rename menu. It is dismissed before a new one is built and again after any item is
     * picked.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Static state shared by the activity, the listener objects and the nested DeviceListDialog
     * and KeypadDialog. Almost every member casts appContext to RemoteHomeActivity, so onCreate
     * must set appContext before discovery or a connection can call back. With appContext null or
     * another Context, those casts throw.
     */
    companion object ConnectionController {
        /**
         * Copied from the last ConnectionDeviceEvent in onConnectableDeviceEvent. When true,
         * onDeviceReady posts an event instead of showing the connected toast.
         */
        var secondTimeConnect = false
            private set
        /**
         * Holds the activity instance itself. It is assigned at the start of onCreate and read as
         * a RemoteHomeActivity throughout.
         */
        var appContext: Context? = null
            private set
        /**
         * Created in onCreate. Callers reach it through a safe call, so dialogs requested before
         * then do not appear.
         */
        var dialogHelper: DialogHelper? = null
            private set
        /**
         * Replaced with a new adapter over tvList each time DeviceListDialog finds the list
         * non-empty.
         */
        var deviceListAdapter: DeviceListAdapter? = null
        /**
         * Dismissed on device ready, connection failure and disconnection, and before a new one of
         * the same kind is shown.
         */
        var pairDialog: Dialog? = null
        var pairingCodeDialog: Dialog? = null
        /**
         * Set by serviceConnection when the bind completes. serviceBound keeps startSearchService
         * from binding twice and lets stopSearchService unbind only after a bind succeeded.
         */
        var searchService: CastDeviceSearchServices? = null
        var serviceBound = false
        /**
         * Used as the log tag and as the fragment tag for KeypadDialog.
         */
        val tag: String = RemoteHomeActivity::class.java.simpleName
        /**
         * TVs that passed the name filter in updateTVList, one per IP address string. Nothing in
         * the code removes entries, so a TV that leaves the network stays listed and can still be
         * found by onConnect.
         */
        val tvList = ArrayList<ConnectableDevice>()
        /**
         * Every device discovery reports, unfiltered and with repeats. onDeviceAdded appends here
         * before calling updateTVList, so the list is never empty on that path.
         */
        val discoveredList = ArrayList<ConnectableDevice>()

        /**
         * Attached to a device by connectToDevice and by updateTVList. Its callbacks move the
         * connection through AppState.connectedDevice, the pairing dialogs and the header views.
         */
        val deviceListener: ConnectableDeviceListener = object : ConnectableDeviceListener {
            // Capability changes are ignored; mouse support is checked once, in onDeviceReady.
            override fun onCapabilityUpdated(
                device: ConnectableDevice,
                added: List<String>,
                removed: List<String>
            ) {
            }

            // The failure reason in error is neither shown nor logged.
            override fun onConnectionFailed(device: ConnectableDevice, error: ServiceCommandError) {
                handleConnectionFailed(device)
            }

            // Delegates to clearConnectedDevice, which works on AppState.connectedDevice rather
            // than on the device argument.
            override fun onDeviceDisconnected(device: ConnectableDevice) {
                clearConnectedDevice(device)
            }

            // Runs once the TV accepts the connection, in this order: close the pairing dialogs,
            // publish the device in AppState, request its app list and text-input status, and save
            // a DeviceDetailModel. It then refreshes the header and power icons, announces the
            // connection, connects the mouse where supported, switches to the remote panel and
            // notifies the view model. Every cast requires appContext to still hold the activity.
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onDeviceReady(device: ConnectableDevice) {
                if (pairDialog != null) {
                    if (pairDialog!!.isShowing) {
                        pairDialog!!.dismiss()
                    }
                }
                if (pairingCodeDialog != null) {
                    if (pairingCodeDialog!!.isShowing) {
                        pairingCodeDialog?.dismiss()
                    }
                }
                // Published before the later steps, because the power-icon check and the mouse
                // connection below read AppState.connectedDevice, not the parameter.
                AppState.connectedDevice = device
                // Both app-list callbacks are empty, so the list is requested but its result is
                // not used.
                if (device.keyControl != null) {
                    device.keyControl.getAppList(object : Launcher.AppListListener {
                        override fun onSuccess(appList: List<AppInfo>?) {
                        }

                        override fun onError(error: ServiceCommandError?) {
                        }
                    })
                }
                // textInputControl is only assigned here; it stays null for a TV without text input.
                val activity = appContext as RemoteHomeActivity
                activity.textInputControl = device.textInputControl
                (appContext as RemoteHomeActivity).textInputControl?.subscribeTextInputStatus(
                    object : TextInputControl.TextInputStatusListener {
                        override fun onSuccess(info: TextInputStatusInfo?) {
                        }

                        override fun onError(error: ServiceCommandError?) {
                        }
                    })
                // New records always start with the living-room name; the friendly name, IP and
                // model come from the device. The rename popup later changes deviceName through
                // renameDevice.
                val model = DeviceDetailModel()
                model.deviceName = appContext?.resources?.getString(R.string.str_living_room)
                model.friendlyName = device.friendlyName
                model.ipAddress = device.ipAddress
                model.modelName = device.modelName
                model.modelNumber = device.modelNumber
                UiUtils.logDebug(tag, "select device....:$model")
                // The insert runs in the background, and the header text set next reads
                // model.deviceName directly without waiting for it. A record is saved on every
                // connection, not only the first.
                saveDevice(model)
                (appContext as RemoteHomeActivity).findViewById<TextView>(ViewIds.txtDeviceName)?.text =
                    model.deviceName
                // connectedDevice was assigned above, so this branch shows the power-on icon and
                // hides power-off.
                if (AppState.connectedDevice != null) {
                    (appContext as RemoteHomeActivity).findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility =
                        View.GONE
                    (appContext as RemoteHomeActivity).findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility =
                        View.VISIBLE
                } else {
                    (appContext as RemoteHomeActivity).findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility =
                        View.VISIBLE
                    (appContext as RemoteHomeActivity).findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility =
                        View.GONE
                }
                // A connection started by a ConnectionDeviceEvent whose isSecondTimeConnect was
                // true posts an event instead of the toast. Every other connection shows the
                // toast.
                if (secondTimeConnect) {
                    EventBus.getDefault().post(ConnectionDeviceEvent(device, false))
                } else {
                    Toast.makeText(
                        appContext as RemoteHomeActivity,
                        (appContext as RemoteHomeActivity).resources.getString(R.string.str_device_connected_successfully),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The mouse is connected only when the device lists the capability string
                // "MouseControl.Connect".
                if (AppState.connectedDevice!!.hasCapability("MouseControl.Connect")) {
                    AppState.connectedDevice!!.mouseControl.connectMouse()
                }
                val deviceListLayout =
                    (appContext as RemoteHomeActivity).findViewById<ConstraintLayout>(ViewIds.layoutDeviceList)
                // The panels switch back to the remote only when the device list is showing;
                // otherwise the visible panel is left alone.
                if (deviceListLayout != null && deviceListLayout.visibility == View.VISIBLE) {
                    (appContext as RemoteHomeActivity).findViewById<ConstraintLayout>(ViewIds.layoutDeviceList)
                        ?.visibility = View.GONE
                    (appContext as RemoteHomeActivity).findViewById<ConstraintLayout>(ViewIds.layoutRemote)
                        ?.visibility = View.VISIBLE
                }
                (appContext as RemoteHomeActivity).bottomSheetViewModel.onDeviceConnected(device)
            }

            // FIRST_SCREEN gets the full-screen pair dialog, and PIN_CODE and MIXED get the
            // code-entry dialog. Any other pairing type shows nothing, so the connection waits
            // with no prompt.
            override fun onPairingRequired(
                device: ConnectableDevice,
                service: DeviceService,
                pairingType: DeviceService.PairingType
            ) {
                when (pairingType) {
                    DeviceService.PairingType.FIRST_SCREEN -> {
                        UiUtils.logDebug("2ndScreenAPP", "First Screen")
                        showPairDialog(device)
                    }

                    DeviceService.PairingType.PIN_CODE, DeviceService.PairingType.MIXED -> {
                        UiUtils.logDebug("2ndScreenAPP", "Pin Code")
                        showPairingCodeDialog(device)
                    }

                    else -> {
                    }
                }
            }
        }

        /**
         * Bound by startSearchService. On connect it takes the service from its LocalBinder,
         * attaches discoveryListener before starting the search so results reach updateTVList from
         * the start, and records the bind.
         */
        private val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                UiUtils.logDebug("castnet12345_onServiceConnected", "onServiceConnected")
                val localBinder = binder as CastDeviceSearchServices.LocalBinder
                searchService = localBinder.getService()
                searchService?.setListener(discoveryListener)
                searchService?.startSearch()
                serviceBound = true
            }

            // Android calls this when a bound service is lost unexpectedly, not on unbindService.
            // Clearing both fields lets the next startSearchService bind again.
            override fun onServiceDisconnected(name: ComponentName) {
                serviceBound = false
                searchService = null
            }
        }

        /**
         * Feeds discovery results into tvList through updateTVList. Removals, updates and failures
         * are only logged, so a device that leaves the network stays in tvList.
         */
        val discoveryListener: DiscoveryManagerListener = object : DiscoveryManagerListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onDeviceAdded(manager: DiscoveryManager, device: ConnectableDevice) {
                discoveredList.add(device)
                updateTVList(device)
            }

            override fun onDeviceRemoved(manager: DiscoveryManager, device: ConnectableDevice) {
                UiUtils.logDebug(tag, "onDeviceRemoved: $device")
            }

            override fun onDeviceUpdated(manager: DiscoveryManager, device: ConnectableDevice) {
                UiUtils.logDebug(tag, "onDeviceUpdated: $device")
            }

            @SuppressLint("LongLogTag")
            override fun onDiscoveryFailed(manager: DiscoveryManager, error: ServiceCommandError) {
                UiUtils.logDebug(tag, "onDiscoveryFailed: " + error.message)
            }
        }

        /**
         * Starts the service first, then binds with flags 0. Because flags 0 omit
         * BIND_AUTO_CREATE, the bind attaches only to a service that exists, which startService
         * has just requested. Any exception is printed and swallowed, so a failed start leaves
         * serviceBound false.
         */
        fun startSearchService() {
            try {
                val intent = Intent(appContext, CastDeviceSearchServices::class.java)
                appContext?.startService(intent)
                UiUtils.logDebug("castnet12345_mBound", serviceBound.toString())
                if (!serviceBound) {
                    appContext?.bindService(intent, serviceConnection, 0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Acts only after a bind has completed. If a held device reports itself disconnected, the
         * header and power icons are reset first; then the service is released, unbound and
         * stopped. searchService keeps its old reference until the next onServiceConnected
         * replaces it.
         */
        fun stopSearchService() {
            if (searchService != null && serviceBound) {
                // Comparing with false skips the reset when there is no device at all.
                if (AppState.connectedDevice?.isConnected == false) {
                    (appContext as RemoteHomeActivity).findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility =
                        View.VISIBLE
                    (appContext as RemoteHomeActivity).findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility =
                        View.GONE
                    (appContext as RemoteHomeActivity).findViewById<TextView>(ViewIds.txtDeviceName)?.apply {
                        this.text = (appContext as RemoteHomeActivity).resources.getString(
                            R.string.str_device_not_connected
                        )
                    }
                }
                // release is called while still bound, before unbindService.
                searchService?.release()
                try {
                    appContext?.unbindService(serviceConnection)
                    val intent = Intent(appContext, CastDeviceSearchServices::class.java)
                    appContext?.stopService(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Cleared in finally, so a failing unbind or stop cannot keep
                    // startSearchService from binding again.
                    serviceBound = false
                }
            }
        }

        /**
         * Inserts the record on a background AsyncTask. Nothing waits for the result or reports a
         * failure.
         */
        @SuppressLint("StaticFieldLeak")
        private fun saveDevice(model: DeviceDetailModel) {
            object : AsyncTask<Void?, Void?, Void?>() {
                override fun doInBackground(vararg params: Void?): Void? {
                    MediaDatabase.with(appContext).addDevice(model)
                    return null
                }
            }.execute()
        }

        /**
         * The connection happens only inside the ad callback, so the device is never connected if
         * AdsHelper never calls onAction. The listener is added before connect so that ready,
         * pairing and failure callbacks reach deviceListener.
         */
        private fun connectToDevice(device: ConnectableDevice) {
            AdsHelper.controller.showInterstitial(
                appContext as RemoteHomeActivity,
                false,
                object : AdsHelper.AdsController.ActionCallback {
                    override fun onAction() {
                        device.addListener(deviceListener)
                        device.connect()
                    }
                })
        }

        /**
         * Adds a device to tvList and reconnects it when it is the TV already held in AppState.
         * Devices with no connected service names are ignored, as are those whose friendly name
         * contains neither "samsung" nor "Samsung"; a name with only "SAMSUNG" does not match.
         */
        private fun updateTVList(device: ConnectableDevice?) {
            if (device != null && !TextUtils.isEmpty(device.connectedServiceNames)) {
                if (!device.friendlyName.contains("samsung") && !device.friendlyName.contains("Samsung")) {
                    return
                }
                // Trace: tvList is empty and a TV at IP A arrives that is not the connected TV, so
                // it is added and the method returns. A second report for IP A finds a match and
                // is skipped. A TV at IP B equal to the held device's IP is added and connect() is
                // called, so a remembered TV reconnects once rediscovered.
                if (discoveredList.isNotEmpty()) {
                    if (tvList.isNotEmpty()) {
                        // Duplicates are found by comparing IP addresses as strings. A repeat
                        // report returns without adding or reconnecting.
                        if (tvList.none { it.ipAddress.toString() == device.ipAddress.toString() }) {
                            Log.e(tag, "updateTVList: \${device.ipAddress}")
                            tvList.add(device)
                            // Only a newly added TV whose IP equals the held device's IP is
                            // reconnected.
                            if (AppState.connectedDevice != null && AppState.connectedDevice!!.ipAddress == device.ipAddress) {
                                ConnectableDevice.createFromConfigString(
                                    device.ipAddress,
                                    device.friendlyName,
                                    device.modelName,
                                    device.modelNumber
                                )
                                device.setListener(deviceListener)
                                device.connect()
                            }
                        }
                        return
                    }
                    Log.e(tag, "updateTVList device empty...")
                    tvList.add(device)
                    // With tvList empty, the device is always added. The reconnect below runs only
                    // when its IP equals the held device's IP.
                    if (AppState.connectedDevice == null || AppState.connectedDevice!!.ipAddress != device.ipAddress) {
                        return
                    }
                } else {
                    Log.e(tag, "updateTVList device temp empty...")
                    tvList.add(device)
                    if (AppState.connectedDevice == null || AppState.connectedDevice!!.ipAddress != device.ipAddress) {
                        return
                    }
                }
                ConnectableDevice.createFromConfigString(
                    device.ipAddress,
                    device.friendlyName,
                    device.modelName,
                    device.modelNumber
                )
                // The discovered device object itself gets deviceListener and connects.
                // onDeviceReady then refreshes the screen as it does for a TV the user picked.
                device.setListener(deviceListener)
                device.connect()
            }
        }

        /**
         * Replaces any showing pair dialog with a new full-screen one that back and outside
         * touches cannot cancel. The code here wires no buttons into it; it closes from
         * deviceListener or from the next call. Nothing appears when appContext is null.
         */
        private fun showPairDialog(device: ConnectableDevice) {
            if (pairDialog != null) {
                if (pairDialog?.isShowing == true) {
                    pairDialog?.dismiss()
                }
            }
            pairDialog = appContext?.let { Dialog(it, R.style.ThemeDialog) }
            pairDialog?.setContentView(R.layout.pair_dialog)
            pairDialog?.setCancelable(false)
            pairDialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            pairDialog?.show()
        }

        /**
         * Builds a non-cancellable full-screen dialog for typing the pairing code. appContext must
         * be set, and the layout must contain edt_passcode and btnOk, because the casts with as
         * throw on null.
         */
        private fun showPairingCodeDialog(device: ConnectableDevice?) {
            if (pairingCodeDialog != null) {
                if (pairingCodeDialog?.isShowing == true) {
                    pairingCodeDialog?.dismiss()
                }
            }
            pairingCodeDialog = appContext?.let { Dialog(it, R.style.ThemeDialog) }
            pairingCodeDialog?.setContentView(R.layout.pairing_code_dialog)
            pairingCodeDialog?.setCancelable(false)
            val edtCode = pairingCodeDialog?.findViewById<View>(R.id.edt_passcode) as EditText
            val btnOk = pairingCodeDialog?.findViewById<FrameLayout>(R.id.btnOk) as FrameLayout
            val imm = appContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            btnOk.isSelected = true
            btnOk.setOnClickListener {
                // Trims characters at or below space from both ends, so " 1234\n" becomes "1234".
                // An empty code is still sent.
                val code = edtCode.text.toString().trim { it <= ' ' }
                device?.sendPairingKey(code)
                imm.hideSoftInputFromWindow(edtCode.windowToken, 0)
                // The dialog closes as soon as the code is sent, before any reply from the TV.
                pairingCodeDialog?.dismiss()
            }
            pairingCodeDialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            pairingCodeDialog?.show()
        }

        /**
         * Closes both pairing dialogs, detaches deviceListener from AppState.connectedDevice,
         * disconnects it and clears it, then shows the not-connected header text. The power icons
         * are left as they are.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        fun clearConnectedDevice(device: ConnectableDevice?) {
            if (pairDialog != null) {
                if (pairDialog?.isShowing == true) {
                    pairDialog?.dismiss()
                }
            }
            if (pairingCodeDialog != null) {
                if (pairingCodeDialog?.isShowing == true) {
                    pairingCodeDialog?.dismiss()
                }
            }
            // The listener is removed first, so callbacks caused by the disconnect stay out of
            // deviceListener.
            AppState.connectedDevice?.removeListener(deviceListener)
            AppState.connectedDevice?.disconnect()
            AppState.connectedDevice = null
            (appContext as RemoteHomeActivity).findViewById<TextView>(ViewIds.txtDeviceName)?.apply {
                this.text =
                    (appContext as RemoteHomeActivity).resources.getString(R.string.str_device_not_connected)
            }
        }

        /**
         * Reached from deviceListener.onConnectionFailed. Nothing is shown to the user, so after a
         * failure the screen stays as it was except that the pairing dialogs close.
         */
        @SuppressLint("LongLogTag", "UseCompatLoadingForDrawables")
        fun handleConnectionFailed(device: ConnectableDevice?) {
            if (pairDialog != null) {
                if (pairDialog?.isShowing == true) {
                    pairDialog?.dismiss()
                }
            }
            if (pairingCodeDialog != null) {
                if (pairingCodeDialog?.isShowing == true) {
                    pairingCodeDialog?.dismiss()
                }
            }
            // Unlike clearConnectedDevice, this leaves AppState.connectedDevice set and does not
            // disconnect it. Only the pairing dialogs and the failed device's listener are removed.
            device?.removeListener(deviceListener)
        }
    }

    /**
     * Sends typed text through keyControl.sendInputValue, not through textInputControl. With Wi-Fi
     * but no live connection it offers the connection dialog, whose search button reopens the
     * device sheet; without Wi-Fi it offers the Wi-Fi settings dialog.
     */
    private fun sendText(text: String) {

        val appName = resources.getString(R.string.app_name)

        // This event name keeps spaces and uses an underscore separator, unlike the click handlers
        // below. An app name "My Remote" gives "My Remote_" plus the label here, while those
        // handlers give "My_Remote:" plus theirs.
        Analytics.trackEvent(appName + "_" + resources.getString(R.string.str_write_option_clicked))


        if (UiUtils.isWifiConnected(this)) {

            if (AppState.connectedDevice?.isConnected == true) {

                AppState.connectedDevice!!.keyControl?.sendInputValue(text)


            } else {

                dialogHelper?.showDeviceConnectionDialog(this,
                    resources.getString(R.string.str_remote_connection_issue_msg),
                    object : DialogHelper.BottomSheetListener {
                        override fun onCancel(dialog: Dialog?) {
                        }

                        override fun onSearchDevice(dialog: Dialog?) {
                            showDeviceDialog()
                        }

                    })
            }
        } else {

            dialogHelper?.showWifiDisconnectedDialog(this,
                object : DialogHelper.WifiListener {
                    override fun onGoToSettings(dialog: Dialog?) {
                        UiUtils.openWifiSettings(this@RemoteHomeActivity)
                    }
                })
        }
    }


    /**
     * Built by loadDeviceList only when saved devices exist. While it is null, the edit and rename
     * steps that use it do nothing.
     */
    private var deviceDetailAdapter: DeviceDetailAdapter? = null
    /**
     * The discovery sheet currently shown, replaced on every showDeviceDialog call.
     */
    private var deviceDialog: DeviceListDialog? = null
    /**
     * Set in initViewModel, which onCreate calls before startSearchService. onDeviceReady reads
     * it, so a connection completing before initViewModel would throw.
     */
    lateinit var bottomSheetViewModel: BottomSheetViewModel

    /**
     * Order matters here. appContext and dialogHelper are set before anything that casts or uses
     * them, and initViewModel runs before startSearchService so bottomSheetViewModel exists when a
     * device becomes ready. The device sheet opens last, over the finished screen.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)

        UiUtils.setTransparentSystemBars(this)

        ConnectionController.appContext = this@RemoteHomeActivity
        ConnectionController.dialogHelper = DialogHelper(this)
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The interstitial is preloaded here so the first showInterstitial call has an ad ready.
        val adManager = AdsHelper.controller
        adManager.initialize(this@RemoteHomeActivity)
        adManager.loadInterstitial(this)
        requestNativeAd()


        // Every launch starts on the remote panel with the device list hidden.
        findViewById<ConstraintLayout>(ViewIds.layoutDeviceList)?.visibility = View.GONE
        findViewById<ConstraintLayout>(ViewIds.layoutRemote)?.visibility = View.VISIBLE


        findViewById<TextView>(ViewIds.txtEditDevice)?.apply {
            this.setOnClickListener {
                onRefreshClicked(this@RemoteHomeActivity, it)
            }
        }

        findViewById<FloatingActionButton>(ViewIds.fabAddDevice)?.apply {
            this.setOnClickListener {
                onAddDeviceClicked(this@RemoteHomeActivity, it)
            }
        }

        // The tabs are tied to the pager only when the pager exists in the layout.
        val viewPagerAdapter = MainTabsPagerAdapter(supportFragmentManager)

        val viewPager = findViewById<ViewPagerNoSwipe>(ViewIds.viewPager)
        if (viewPager != null) {
            viewPager.adapter = viewPagerAdapter
            val tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
            tabLayout?.setupWithViewPager(findViewById<ViewPagerNoSwipe>(ViewIds.viewPager))
        }


        findViewById<TextView>(ViewIds.txtDeviceName)?.apply {
            this.setOnClickListener {
                onDeviceListClicked(this@RemoteHomeActivity, it)
            }
        }


        findViewById<TextView>(ViewIds.txtBack)?.apply {
            this.setOnClickListener {
                onBackToRemoteClicked(this@RemoteHomeActivity, it)
            }
        }


        // The power icons and header start from AppState.connectedDevice's current state; with no
        // live connection, the header reads not connected.
        if (AppState.connectedDevice?.isConnected == true) {

            findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility = View.VISIBLE

        } else {

            findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility = View.GONE
            (ConnectionController.appContext as RemoteHomeActivity).findViewById<TextView>(ViewIds.txtDeviceName)
                ?.apply {
                    this.text = resources.getString(R.string.str_device_not_connected)
                }
        }

        findViewById<ImageView>(ViewIds.imgPowerOn)?.apply {
            this.setOnClickListener {
                onPowerOnClicked(this@RemoteHomeActivity, it)
            }
        }


        findViewById<ImageView>(ViewIds.imgPowerOff)?.apply {
            this.setOnClickListener {
                onPowerOffClicked(this@RemoteHomeActivity, it)
            }
        }
        initViewModel()
        startSearchService()
        // The sheet opens on every launch, and its own timer lists whatever tvList holds eight
        // seconds later.
        showDeviceDialog()
    }

    /**
     * Tears down what onCreate and onResume set up: receivers, EventBus, any helper dialog, the
     * discovery service and the free-access service. wifiReceiver is unregistered without a guard,
     * so this relies on onResume having registered it.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(wifiReceiver)
        // Registered by refreshFreeAccessTimer only while a free window was running.
        runCatching {
            unregisterReceiver(countdownReceiver)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        dialogHelper?.dismissCurrentDialog()
        // stopSearchService casts appContext, which still refers to this activity here.
        stopSearchService()
        // The free-access service stops with the activity. refreshFreeAccessTimer starts it again
        // on a later resume if its countdown branch is taken.
        try {
            if (UiUtils.isServiceRunning(this, FreeAccessServices::class.java)) {
                this.stopService(Intent(this, FreeAccessServices::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives button presses posted by the fragments and runs them through onKeyClicked on the
     * main thread. A null event is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentKeyEvent(event: ButtonKeyEvent?) {
        if (event != null) {
            onKeyClicked(event.value)
        } else Log.e(tag, "onFragmentKeyEvent view null: ")
    }

    /**
     * Each resume reloads the native ad, registers wifiReceiver, refreshes the header and re-runs
     * the free-access timer.
     */
    override fun onResume() {
        super.onResume()
        requestNativeAd()

        // The action is the system broadcast for Wi-Fi network state changes.
        val filter = IntentFilter().apply {
            addAction("android.net.wifi.STATE_CHANGE")
        }
        registerReceiver(wifiReceiver, filter)


        // Three cases. A held but disconnected device and no device both show the not-connected
        // text; a live connection shows the name saved for its IP in the database.
        if (AppState.connectedDevice != null && !AppState.connectedDevice!!.isConnected) {
            (ConnectionController.appContext as RemoteHomeActivity).findViewById<TextView>(ViewIds.txtDeviceName)
                ?.apply {
                    this.text =
                        (ConnectionController.appContext as RemoteHomeActivity).resources.getString(
                            R.string.str_device_not_connected
                        )
                }
        } else if (AppState.connectedDevice != null) {
            // Shows the stored name of the connected TV
            object : AsyncTask<Void?, Void?, String?>() {
                override fun doInBackground(vararg params: Void?): String? {
                    val deviceList = MediaDatabase.with(ConnectionController.appContext).deviceModel
                    // The first saved record with the same IP wins. If none matches, name is null
                    // and the header keeps its current text.
                    return deviceList.firstOrNull { it.ipAddress == AppState.connectedDevice?.ipAddress }?.deviceName
                }

                override fun onPostExecute(name: String?) {
                    super.onPostExecute(name)
                    if (name != null) {
                        (ConnectionController.appContext as RemoteHomeActivity)
                            .findViewById<TextView>(ViewIds.txtDeviceName)?.text = name
                    }
                }
            }.execute()
        } else {
            (ConnectionController.appContext as RemoteHomeActivity).findViewById<TextView>(ViewIds.txtDeviceName)
                ?.apply {
                    this.text =
                        (ConnectionController.appContext as RemoteHomeActivity).resources.getString(
                            R.string.str_device_not_connected
                        )
                }
        }

        refreshFreeAccessTimer()
    }


    /**
     * A 50 ms buzz used as key feedback.
     */
    private fun vibrate() {
        vibrator?.vibrate(50L)
    }

    /**
     * The saved devices from the last loadDeviceList, replaced as a whole on the main thread.
     */
    var deviceModels: List<DeviceDetailModel> = ArrayList()

    /**
     * Opens a full-screen, non-cancellable dialog for typing text to the TV. The keyboard search
     * action or Send calls sendText and leaves the dialog open; only Cancel closes it.
     */
    private fun showSearchDialog() {
        vibrate()
        searchDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        searchDialog = ConnectionController.appContext?.let { Dialog(it, R.style.ThemeDialog) }
        searchDialog?.setContentView(R.layout.dialog_for_search)
        searchDialog?.setCancelable(false)
        val textView = searchDialog?.findViewById<TextView>(R.id.edt_device_name)
        textView?.setOnEditorActionListener { _, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                sendText(textView.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        val btnCancel = searchDialog?.findViewById<FrameLayout>(R.id.btnCancel)
        val btnSend = searchDialog?.findViewById<FrameLayout>(R.id.btnSend)
        btnSend?.isSelected = true
        btnCancel?.isSelected = false
        // The touch listeners move the selected highlight to the pressed button and return false,
        // so the click listeners below still run.
        btnCancel?.setOnTouchListener { _, _ ->
            btnSend?.isSelected = false
            btnCancel.isSelected = true

            false
        }
        btnSend?.setOnTouchListener { _, _ ->
            btnCancel?.isSelected = false
            btnSend.isSelected = true
            false
        }

        btnCancel?.setOnClickListener {
            btnSend?.isSelected = false
            btnCancel.isSelected = true

            searchDialog?.dismiss()
        }
        btnSend?.setOnClickListener {
            btnCancel?.isSelected = false
            btnSend.isSelected = true
            sendText(textView?.text.toString())
        }
        searchDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        searchDialog?.show()
    }


    /**
     * Callback for the rename popup, given the chosen label.
     */
    interface NameSelectListener {
        fun onNameSelected(name: String)
    }

    /**
     * Shows a drop-down under the tapped row: four fixed room names plus a custom-name entry. A
     * fixed name renames at once; custom opens a dialog that renames when Ok is pressed with text.
     * Either way listener gets clickText immediately, so for custom it receives the custom-name
     * label, not the typed name. The popup closes before the dialog is answered.
     */
    private fun showDevicePopupMenu(
        itemView: View,
        position: Int,
        device: DeviceDetailModel?,
        listener: NameSelectListener?
    ) {

        // Dismiss existing popup if any
        popupWindow?.dismiss()

        // Inflate the popup layout with its RecyclerView
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent because PopupWindow supplies the window, so the root's layout
        // params are not applied.
        val view = inflater.inflate(R.layout.layout_popup, null)

        val recycler = view.findViewById<RecyclerView>(R.id.recycler_popup)
        recycler.layoutManager = LinearLayoutManager(ConnectionController.appContext)

        // The width comes from a dimension resource, the height wraps the item list, and the last
        // argument makes the popup focusable.
        popupWindow = PopupWindow(
            view,
            resources.getDimension(R.dimen.popup_dialog_width).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        val menuList = ArrayList<String>()
        menuList.add(resources.getString(R.string.str_living_room))
        menuList.add(resources.getString(R.string.str_bed_room))
        menuList.add(resources.getString(R.string.str_kitchen))
        menuList.add(resources.getString(R.string.str_dining_room))
        menuList.add(resources.getString(R.string.str_custom_name))

        // Worked case: the user taps the third item, the kitchen string. It is not the custom
        // label, so renameDevice(device, kitchen, position) runs, listener gets the kitchen string
        // and the popup closes.
        val adapter = PopupAdapter(
            ConnectionController.appContext,
            menuList
        ) { _: PopupAdapter.PopupHolder, i: Int ->
            var clickText: String = menuList[i]
            // With no device, nothing is renamed, but listener is still told the label.
            if (device != null) {
                if (menuList[i] != resources.getString(R.string.str_custom_name)) {
                    clickText = menuList[i]
                    renameDevice(device, menuList[i], position)

                } else {
                    // The custom path reuses searchDialog and replaces any text-send dialog still
                    // showing.
                    if (searchDialog != null && searchDialog!!.isShowing) {
                        searchDialog?.dismiss()
                    }
                    searchDialog = ConnectionController.appContext?.let {
                        Dialog(it, R.style.ThemeDialog)
                    }
                    searchDialog?.setContentView(R.layout.add_name_custom_dialog)
                    searchDialog?.setCancelable(false)
                    val textView = searchDialog?.findViewById<TextView>(R.id.edt_device_name)
                    val btnCancel = searchDialog?.findViewById<FrameLayout>(R.id.btnCancel)
                    val btnSend = searchDialog?.findViewById<FrameLayout>(R.id.btnOk)
                    btnSend?.isSelected = true
                    btnCancel?.isSelected = false
                    btnCancel?.setOnTouchListener { _, _ ->
                        btnSend?.isSelected = false
                        btnCancel.isSelected = true

                        false
                    }
                    btnSend?.setOnTouchListener { _, _ ->
                        btnCancel?.isSelected = false
                        btnSend.isSelected = true
                        false
                    }

                    btnCancel?.setOnClickListener {
                        btnSend?.isSelected = false
                        btnCancel.isSelected = true

                        searchDialog?.dismiss()
                    }
                    btnSend?.setOnClickListener {
                        btnCancel?.isSelected = false
                        btnSend.isSelected = true
                        // Only an empty field is rejected, with the dialog kept open. A name of
                        // spaces passes and is saved as typed.
                        if (textView != null && textView.text != null && textView.text.isEmpty()) {
                            textView.error = "Enter Device Name."
                        } else {
                            // clickText changes here, but listener already received the earlier
                            // value when the item was tapped.
                            clickText = textView?.text.toString()
                            renameDevice(device, clickText, position)
                            searchDialog?.dismiss()
                        }
                    }
                    searchDialog?.window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    searchDialog?.show()
                }
            }
            // Exceptions from the listener are swallowed so that the popup is still dismissed.
            if (listener != null) {
                try {
                    listener.onNameSelected(clickText)
                } catch (ignored: Throwable) {
                }
            }

            popupWindow?.dismiss()
        }

        recycler.adapter = adapter

        // Show under clicked view
        popupWindow?.showAsDropDown(itemView, 0, 0)
    }

    /**
     * Changes the in-memory model and the adapter row at once, then writes the record on a
     * background thread. position must be the row's index in deviceDetailAdapter. If the adapter
     * is null, only the model and the database change.
     */
    @SuppressLint("StaticFieldLeak")
    private fun renameDevice(
        device: DeviceDetailModel,
        name: String,
        position: Int
    ) {
        device.deviceName = name
        deviceDetailAdapter?.updateDevice(device, position)

        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                MediaDatabase.with(ConnectionController.appContext).updateDevice(device)
                return null
            }
        }.execute()
    }

    /**
     * Reacts only to losing Wi-Fi, by setting the header to not connected. Regaining Wi-Fi does
     * not restore the device name until onResume or a new connection.
     */
    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!UiUtils.isWifiConnected(context)) {
                findViewById<TextView>(ViewIds.txtDeviceName)?.text =
                    resources.getString(R.string.str_device_not_connected)
            }
        }
    }

    init {
        object : DialogHelper.BottomSheetListener {
            override fun onCancel(dialog: Dialog?) {
            }

            override fun onSearchDevice(dialog: Dialog?) {
                showDeviceDialog()
            }
        }
    }

    /**
     * Handles actions from the rows of the saved-device list built by loadDeviceList.
     */
    val deviceItemListener: DeviceDetailAdapter.OnDeviceActionListener =
        object : DeviceDetailAdapter.OnDeviceActionListener {

            @SuppressLint("StaticFieldLeak")
            override fun onRemoveInline(item: DeviceDetailModel?, position: Int) {
                // Deletes the record in the background, then reloads the whole list on the main
                // thread, which builds a new adapter.
                object : AsyncTask<Void?, Void?, Void?>() {
                    override fun doInBackground(vararg params: Void?): Void? {
                        MediaDatabase.with(ConnectionController.appContext).deleteDevice(item)
                        return null
                    }

                    override fun onPostExecute(unused: Void?) {
                        super.onPostExecute(unused)
                        loadDeviceList()
                    }
                }.execute()

            }

            // Deletes nothing: it closes the discovery sheet and switches the adapter into edit
            // mode, the same state onRefreshClicked sets.
            @SuppressLint("NotifyDataSetChanged")
            override fun onRemove(device: DeviceDetailModel, position: Int) {
                runCatching {
                    deviceDialog?.dismiss()
                }
                if (deviceDetailAdapter != null) {
                    deviceDetailAdapter?.setEditMode(true)
                    deviceDetailAdapter?.notifyDataSetChanged()
                }
            }

            // A saved row holds only a DeviceDetailModel, so connecting needs a ConnectableDevice
            // with the same IP from this session's discovery.
            override fun onConnect(device: DeviceDetailModel, position: Int) {
                runCatching {
                    deviceDialog?.dismiss()
                }
                // The found TV with the row's IP is connected; the hint shows when none has it.
                val connectableDevice: ConnectableDevice? =
                    ConnectionController.tvList.firstOrNull { it.ipAddress == device.ipAddress }
                if (connectableDevice != null) {
                    ConnectionController.connectToDevice(connectableDevice)
                } else {
                    Toast.makeText(
                        ConnectionController.appContext as RemoteHomeActivity,
                        resources.getString(R.string.str_hint_make_sure_your_phone_and_tvs_are_connected_to_the_same_wifi_network),
                        Toast.LENGTH_LONG
                    ).show()

                }
            }

            // Matches the connected TV by friendly name, not IP, so any saved row with that
            // friendly name disconnects it. The header is reset here and again inside
            // clearConnectedDevice.
            override fun onDisconnect(device: DeviceDetailModel?, position: Int) {
                if (AppState.connectedDevice != null) {
                    if (AppState.connectedDevice!!.friendlyName == device?.friendlyName) {
                        (ConnectionController.appContext as RemoteHomeActivity).findViewById<TextView>(
                            ViewIds.txtDeviceName
                        )
                            ?.apply {
                                this.text =
                                    (ConnectionController.appContext as RemoteHomeActivity).resources.getString(
                                        R.string.str_device_not_connected
                                    )
                            }
                        ConnectionController.clearConnectedDevice(AppState.connectedDevice)
                    }
                }


            }

            // Closes the discovery sheet and opens the rename popup anchored to the row's view.
            // The listener passed here ignores the name, because the renaming happens inside the
            // popup.
            override fun onEdit(device: DeviceDetailModel, position: Int, itemView: View) {
                runCatching {
                    deviceDialog?.dismiss()
                }
                (ConnectionController.appContext as RemoteHomeActivity).showDevicePopupMenu(
                    itemView,
                    position,
                    device,
                    object : NameSelectListener {
                        override fun onNameSelected(name: String) {
                        }
                    })

            }

            // Selecting a row connects nothing. It only re-syncs the power icons with AppState and
            // closes the discovery sheet.
            override fun onSelect(device: DeviceDetailModel, position: Int) {
                if (AppState.connectedDevice != null && AppState.connectedDevice!!.isConnected) {
                    findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility = View.VISIBLE
                    findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility = View.GONE
                }
                runCatching {
                    deviceDialog?.dismiss()
                }

            }
        }

    /**
     * Registered by refreshFreeAccessTimer for FreeAccessServices.ACTION_TIME_FREE_ACCESS
     * broadcasts; each broadcast updates the countdown text.
     */
    private val countdownReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            handleCountdownIntent(intent)
        }

    }

    /**
     * Reads all saved devices off the main thread. It then shows either the list with the edit
     * action or the empty-state layout.
     */
    @SuppressLint("StaticFieldLeak")
    fun loadDeviceList() {

        object : AsyncTask<Void?, Void?, Void?>() {
            private var deviceList: List<DeviceDetailModel> = ArrayList()

            override fun doInBackground(vararg params: Void?): Void? {

                // The query runs on the background thread; deviceModels is replaced in
                // onPostExecute on the main thread, after the query has finished.
                deviceList = MediaDatabase.with(ConnectionController.appContext).deviceModel
                UiUtils.logDebug(
                    ConnectionController.tag,
                    "doInBackground Device List: " + deviceList.size
                )

                return null
            }

            override fun onPostExecute(unused: Void?) {
                super.onPostExecute(unused)
                deviceModels = deviceList
                findViewById<RecyclerView>(ViewIds.rvSavedDevices)?.layoutManager =
                    LinearLayoutManager(ConnectionController.appContext, LinearLayoutManager.VERTICAL, false)
                // An empty list hides the edit action and makes the RecyclerView invisible rather
                // than gone, so it keeps its space. A non-empty list gets a new adapter each time,
                // wired to deviceItemListener.
                if (deviceModels.isNotEmpty()) {
                    findViewById<TextView>(ViewIds.txtEditDevice)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.layoutEmptyDeviceList)?.visibility = View.GONE
                    findViewById<RecyclerView>(ViewIds.rvSavedDevices)?.visibility = View.VISIBLE

                    deviceDetailAdapter = DeviceDetailAdapter(
                        ConnectionController.appContext,
                        deviceModels,
                        AppState.cardViewType
                    )
                    findViewById<RecyclerView>(ViewIds.rvSavedDevices)?.adapter = deviceDetailAdapter
                    deviceDetailAdapter?.setOnDeviceClickListener(deviceItemListener)

                } else {
                    UiUtils.logDebug(
                        ConnectionController.tag,
                        "onCreate null device list..."
                    )
                    findViewById<TextView>(ViewIds.txtEditDevice)?.visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.layoutEmptyDeviceList)?.visibility = View.VISIBLE
                    findViewById<RecyclerView>(ViewIds.rvSavedDevices)?.visibility = View.INVISIBLE


                }
            }
        }.execute()
    }


    /**
     * Shows the shimmer placeholder and hides the ad template, then asks for an ad 1.5 seconds
     * later on this thread's Looper. The lookups are not null-safe, so the layout must contain
     * both views.
     */
    private fun requestNativeAd() {

        findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout).apply {
            this.visibility = View.VISIBLE
        }
        findViewById<TemplateView>(ViewIds.nativeTemplateView).apply {
            this.visibility = View.INVISIBLE
        }

        Handler().postDelayed({
            loadNativeAd(this@RemoteHomeActivity)
        }, 1500)

    }

    /**
     * On success the template replaces the shimmer and shows the ad; on failure both are hidden,
     * leaving no ad area. The callback must supply a non-null ad, because it is unwrapped with !!.
     */
    private fun loadNativeAd(remoteHomeActivity: RemoteHomeActivity) {
        AdsHelper.controller.loadNative(remoteHomeActivity,
            object : AdsHelper.AdsController.AdLoadCallback {

                override fun onNativeAdLoaded(nativeAd: NativeAd?) {

                    remoteHomeActivity.findViewById<TemplateView>(ViewIds.nativeTemplateView).apply {
                        this.visibility = View.VISIBLE

                    }

                    remoteHomeActivity.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout).apply {
                        this.visibility = View.GONE
                    }


                    val styleBuilder = NativeTemplateStyle.Builder()

                    styleBuilder.build()


                    remoteHomeActivity.findViewById<TemplateView>(ViewIds.nativeTemplateView)
                        .setNativeAd(nativeAd!!)


                }

                override fun onAdFailed() {
                    remoteHomeActivity.findViewById<TemplateView>(ViewIds.nativeTemplateView).apply {
                        this.visibility = View.GONE
                    }
                    remoteHomeActivity.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout).apply {
                        this.visibility = View.GONE
                    }
                }


            })
    }

    /**
     * Reloads nothing. Once the interstitial flow calls back, it puts the saved-device adapter
     * into edit mode, and it does nothing if the list was never loaded.
     */
    private fun onRefreshClicked(remoteHomeActivity: RemoteHomeActivity, view: View?) {
        AdsHelper.controller.showInterstitial(
            remoteHomeActivity,
            false,
            object : AdsHelper.AdsController.ActionCallback {

                @SuppressLint("NotifyDataSetChanged")
                override fun onAction() {
                    if (remoteHomeActivity.deviceDetailAdapter != null) {
                        remoteHomeActivity.deviceDetailAdapter?.setEditMode(true)
                        remoteHomeActivity.deviceDetailAdapter?.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Logs the app name with spaces turned into underscores, a colon and the label, e.g.
     * "My_Remote:" plus the string. After the interstitial it restarts discovery and opens the
     * device sheet.
     */
    private fun onAddDeviceClicked(remoteHomeActivity: RemoteHomeActivity, view: View?) {
        val appName = remoteHomeActivity.getString(R.string.app_name)

        Analytics.trackEvent(
            appName.replace(
                " ",
                "_"
            ) + ":" + remoteHomeActivity.resources.getString(R.string.str_add_new_device_clicked)
        )

        AdsHelper.controller.showInterstitial(
            remoteHomeActivity,
            true,
            object : AdsHelper.AdsController.ActionCallback {

                override fun onAction() {

                    // stopSearchService leaves serviceBound false, so startSearchService binds
                    // again. If the system still lists the service as running right after
                    // stopService, the restart is skipped. isServiceRun is unwrapped with !!, so
                    // appContext must be set.
                    ConnectionController.stopSearchService()
                    val isServiceRun = ConnectionController.appContext?.let {
                        UiUtils.isServiceRunning(it, CastDeviceSearchServices::class.java)
                    }
                    if (!isServiceRun!!) {
                        ConnectionController.startSearchService()
                    }
                    remoteHomeActivity.showDeviceDialog()
                }
            })
    }

    /**
     * Opens the saved-device panel without an ad and reloads its contents from the database each
     * time.
     */
    private fun onDeviceListClicked(remoteHomeActivity: RemoteHomeActivity, view: View?) {
        remoteHomeActivity.findViewById<ConstraintLayout>(ViewIds.layoutDeviceList)?.apply {
            this.visibility = View.VISIBLE
        }
        remoteHomeActivity.findViewById<ConstraintLayout>(ViewIds.layoutRemote)?.apply {
            this.visibility = View.GONE
        }
        remoteHomeActivity.loadDeviceList()
    }

    /**
     * Returns to the remote only after the interstitial flow calls back; the back key does the
     * same without an ad.
     */
    private fun onBackToRemoteClicked(remoteHomeActivity: RemoteHomeActivity, view: View?) {
        val appName = remoteHomeActivity.getString(R.string.app_name)
        Analytics.trackEvent(
            appName.replace(
                " ",
                "_"
            ) + ":" + remoteHomeActivity.resources.getString(R.string.str_back_clicked)
        )


        AdsHelper.controller.showInterstitial(
            remoteHomeActivity,
            true,
            object : AdsHelper.AdsController.ActionCallback {

                override fun onAction() {

                    remoteHomeActivity.findViewById<ConstraintLayout>(ViewIds.layoutDeviceList)?.apply {
                        this.visibility = View.GONE
                    }
                    remoteHomeActivity.findViewById<ConstraintLayout>(ViewIds.layoutRemote)?.apply {
                        this.visibility = View.VISIBLE
                    }

                }
            })
    }

    /**
     * Runs on the icon shown while connected. After the interstitial it sends KEY_POWER and, if
     * the link is still up, disconnects and flips the icons to off. AppState.connectedDevice is
     * not cleared here. Without Wi-Fi, only the settings dialog appears.
     */
    private fun onPowerOnClicked(remoteHomeActivity: RemoteHomeActivity, view: View?) {
        val appName = remoteHomeActivity.getString(R.string.app_name)

        Analytics.trackEvent(
            appName.replace(
                " ",
                "_"
            ) + ":" + remoteHomeActivity.resources.getString(R.string.str_power_on_clicked)
        )


        if (UiUtils.isWifiConnected(ConnectionController.appContext)) {

            AdsHelper.controller.showInterstitial(
                remoteHomeActivity,
                true,
                object : AdsHelper.AdsController.ActionCallback {

                    override fun onAction() {
                        if (AppState.connectedDevice != null) {
                            AppState.connectedDevice!!.keyControl?.sendKeyCode(Command.KEY_POWER)
                            if (AppState.connectedDevice?.isConnected == true) {

                                AppState.connectedDevice?.disconnect()
                                remoteHomeActivity.findViewById<ImageView>(ViewIds.imgPowerOn)?.visibility =
                                    View.GONE
                                remoteHomeActivity.findViewById<ImageView>(ViewIds.imgPowerOff)?.visibility =
                                    View.VISIBLE
                            }

                        }

                    }
                })
        } else {

            ConnectionController.dialogHelper?.showWifiDisconnectedDialog(
                ConnectionController.appContext as RemoteHomeActivity,
                object : DialogHelper.WifiListener {
                    override fun onGoToSettings(dialog: Dialog?) {
                        UiUtils.openWifiSettings(ConnectionController.appContext)
                    }
                })
        }
    }

    /**
     * Sends KEY_POWER to the held device after the interstitial and leaves the icons and the
     * connection as they are. With no device, nothing is sent.
     */
    private fun onPowerOffClicked(remoteHomeActivity: RemoteHomeActivity, view: View?) {
        val appName = remoteHomeActivity.getString(R.string.app_name)

        Analytics.trackEvent(
            appName.replace(
                " ",
                "_"
            ) + ":" + remoteHomeActivity.resources.getString(R.string.str_power_off_clicked)
        )

        if (UiUtils.isWifiConnected(ConnectionController.appContext)) {

            AdsHelper.controller.showInterstitial(
                remoteHomeActivity,
                true,
                object : AdsHelper.AdsController.ActionCallback {

                    override fun onAction() {
                        AppState.connectedDevice?.let {
                            it.keyControl?.sendKeyCode(Command.KEY_POWER)
                        }

                    }
                })
        } else {

            ConnectionController.dialogHelper?.showWifiDisconnectedDialog(
                ConnectionController.appContext as RemoteHomeActivity,
                object : DialogHelper.WifiListener {
                    override fun onGoToSettings(dialog: Dialog?) {
                        UiUtils.openWifiSettings(ConnectionController.appContext)
                    }
                })
        }
    }

    /**
     * From the device list panel, back returns to the remote with no ad. From the remote, it shows
     * an interstitial and then an exit dialog, and only Yes finishes the activity.
     */
    override fun onBackPressed() {
        if (findViewById<ConstraintLayout>(ViewIds.layoutDeviceList).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(ViewIds.layoutDeviceList).apply {
                this.visibility = View.GONE
            }
            findViewById<ConstraintLayout>(ViewIds.layoutRemote).apply {
                this.visibility = View.VISIBLE
            }
        } else {
            AdsHelper.controller.showInterstitial(
                this@RemoteHomeActivity,
                true,
                object : AdsHelper.AdsController.ActionCallback {
                    override fun onAction() {
                        ConnectionController.dialogHelper?.showExitDialog(
                            this@RemoteHomeActivity,
                            object : DialogHelper.ExitListener {
                                override fun onYes(dialog: Dialog?) {
                                    dialog?.dismiss()
                                    this@RemoteHomeActivity.finish()
                                }

                                override fun onNo(dialog: Dialog?) {
                                    dialog?.dismiss()
                                }
                            }
                        )
                    }
                })
        }
    }


    /**
     * Always builds a new sheet. The dismiss is wrapped because dismissing a fragment that was
     * never added, or is already gone, can throw.
     */
    fun showDeviceDialog() {
        if (deviceDialog != null) {
            runCatching {
                deviceDialog?.dismiss()
            }
        }
        deviceDialog = DeviceListDialog()
        // Earlier sheets are dismissed through the deviceDialog reference, not looked up by this
        // tag.
        deviceDialog!!.show(supportFragmentManager, "DeviceDialog")
    }

    /**
     * Offers Wi-Fi settings and closes the dialog before opening them.
     */
    private fun showConnectPrompt(remoteHomeActivity: RemoteHomeActivity) {
        ConnectionController.dialogHelper?.showWifiDisconnectedDialog(
            remoteHomeActivity,
            object : DialogHelper.WifiListener {
                override fun onGoToSettings(dialog: Dialog?) {
                    dialog?.dismiss()
                    UiUtils.openWifiSettings(remoteHomeActivity)
                }
            })
    }

    /**
     * Shows the Wi-Fi prompt after 500 ms on this thread's Looper; the key paths call this instead
     * of the direct prompt.
     */
    fun showConnectPromptDelayed() {
        Handler().postDelayed({
            showConnectPrompt(this@RemoteHomeActivity)
        }, 500)

    }


    /**
     * When UiUtils.isTimeValid() is false, it formats the time left until prefs.rewardTime, makes
     * sure FreeAccessServices runs and listens for its countdown broadcasts. Worked number:
     * 3,725,000 ms left gives 3725 s and 62 min, so hours 62/60%24 = 1, minutes 62%60 = 2 and
     * seconds 3725%60 = 5, each passed through padWithZero and joined with colons.
     */
    private fun refreshFreeAccessTimer() {
        try {
            // rewardTime is unwrapped with !!, so a missing application instance or prefs throws.
            // Only ParseException is caught below, so that error reaches the caller.
            if (!UiUtils.isTimeValid()) {
                val seconds =
                    (MyApplication.getApplicationInstance()?.prefs?.rewardTime!! - System.currentTimeMillis()) / 1000;
                val minutes = seconds / 60;
                // Hours wrap at 24, so 25 hours left displays as 1.
                val time = UiUtils.padWithZero(minutes / 60 % 24) + ":" + UiUtils.padWithZero(
                    minutes % 60
                ) + ":" +
                        UiUtils.padWithZero(seconds % 60);

                findViewById<TextView>(ViewIds.txtFreeAccessTime).visibility = View.GONE

                findViewById<TextView>(ViewIds.txtFreeAccessTime).text = "" + time;

                FreeAccessServices();
                freeAccessIntent = Intent(this, FreeAccessServices::class.java);
                // The service is started only once, but the receiver is registered on every call,
                // and onResume makes that call each time; onDestroy unregisters it.
                if (!UiUtils.isServiceRunning(this, FreeAccessServices::class.java)) {
                    startService(freeAccessIntent);
                }
                registerReceiver(countdownReceiver, IntentFilter(FreeAccessServices.ACTION_TIME_FREE_ACCESS));

            } else {
                findViewById<TextView>(ViewIds.txtFreeAccessTime).visibility = View.GONE
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            findViewById<TextView>(ViewIds.txtFreeAccessTime).visibility = View.GONE
        }
    }

    /**
     * Countdown broadcasts carry the remaining time in milliseconds in the "Time" extra. Worked
     * number: 125,000 gives 125 s and 2 min, so 0, 2 and 5 after padWithZero. A value of 0, or a
     * missing extra that getLongExtra reads as 0, ends the countdown: the end hint is set, the
     * service stopped and the label hidden. An intent with no extras is ignored.
     */
    @SuppressLint("SetTextI18n")
    private fun handleCountdownIntent(intent: Intent) {
        val bundle = intent.extras;
        if (bundle != null) {
            val seconds = intent.getLongExtra("Time", 0);
            if (seconds != 0L) {
                findViewById<TextView>(ViewIds.txtFreeAccessTime).visibility = View.GONE
                UiUtils.logDebug(
                    ConnectionController.tag, "Countdown seconds remaining: " + seconds
                );
                val min = (seconds / 1000) / 60;
                val time = UiUtils.padWithZero(min / 60 % 24) + ":" +
                        UiUtils.padWithZero(min % 60) + ":" +
                        UiUtils.padWithZero((seconds / 1000) % 60);

                findViewById<TextView>(ViewIds.txtFreeAccessTime).text =
                    "" + time;

            } else {
                findViewById<TextView>(ViewIds.txtFreeAccessTime).setText(R.string.str_reward_ended_hint)
                try {
                    if (UiUtils.isServiceRunning(this, FreeAccessServices::class.java)) {
                        this.stopService(Intent(this, FreeAccessServices::class.java))
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                findViewById<TextView>(ViewIds.txtFreeAccessTime).visibility = View.GONE

            }
        }
    }

    /**
     * An event with isOpenDpad opens the number keypad and does nothing else. Otherwise a device
     * in the event is connected through the interstitial. secondTimeConnect is copied from the
     * event first, so onDeviceReady knows whether to toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectableDeviceEvent(event: ConnectionDeviceEvent?) {

        if (event != null && event.isOpenDpad) {

            showKeypad()

            return
        }
        if (event?.device != null) {
            ConnectionController.secondTimeConnect = event.isSecondTimeConnect
            val device = event.device

            ConnectionController.connectToDevice(device)
        }

    }

    /**
     * Dismisses a visible keypad with the same tag before showing a new one, so repeated events do
     * not stack keypads.
     */
    private fun showKeypad() {
        val shown = supportFragmentManager.findFragmentByTag(ConnectionController.tag) as? KeypadDialog
        if (shown?.isVisible == true) {
            shown.dismiss()
        }
        KeypadDialog().show(supportFragmentManager, ConnectionController.tag)
    }


    var textInputControl: TextInputControl? = null


    /**
     * Every value posted on the search dialog event opens the text dialog; onSearchStateChanged
     * ignores whether it is true, false or null.
     */
    private fun initViewModel() {
        val factory = BottomSheetViewModelFactory()
        val viewModel = ViewModelProvider(
            this,
            factory
        )[BottomSheetViewModel::class.java]
        bottomSheetViewModel = viewModel
        bottomSheetViewModel.getSearchDialogEvent()
            .observe(this) { show: Boolean? -> onSearchStateChanged(this, show) }
    }

    private fun onSearchStateChanged(remoteHomeActivity: RemoteHomeActivity, show: Boolean?) {
        remoteHomeActivity.showSearchDialog()
    }


    fun setControlKeyListener(listener: ControlKeyListener) {
        controlKeyListener = listener

    }

    fun setTvKeyListener(listener: KeyEventListener) {
        this.tvKeyListener = listener

    }

    /**
     * Routes by key code: the eight listed codes go to controlKeyListener and all others to
     * tvKeyListener. from appears only in the log line, and a key whose listener is unset is
     * dropped.
     */
    fun sendKeyToTv(keyCode: Int, from: String) {
        val tag = ConnectionController.tag

        when (keyCode) {
            19, 20, 15, 14, 21, 17, 16, 18 -> {


                UiUtils.logDebug(tag, "Control Key... " + keyCode + "......." + from)

                controlKeyListener?.onControlKey(keyCode)
            }

            else -> {
                UiUtils.logDebug(tag, "TV Fragments Key... " + keyCode + "....." + from)


                tvKeyListener?.dispatchKey(keyCode)

            }
        }
    }


    /**
     * Gate for every remote key. When UiUtils.isTimeValid() is false, keys go straight to the TV
     * with no counting. Otherwise each press with Wi-Fi bumps adIntervalCount, and once the
     * counter passes 19 an interstitial comes first and the counter resets. Without Wi-Fi only the
     * delayed prompt appears. The connection is checked when the key is sent; with none, the
     * connection dialog offers the device sheet.
     */
    fun onKeyClicked(keyCode: Int) {
        vibrate()
        try {
            UiUtils.logDebug(
                ConnectionController.tag,
                "onKeyClicked: " + AppState.adIntervalCount + " "
            )

            if (UiUtils.isTimeValid()) {

                if (UiUtils.isWifiConnected(this)) {


                    // Count trace: starting at 0, presses see 0 through 19 and are sent directly,
                    // 20 presses in all. The 21st sees 20, which is greater than 19, and takes the
                    // ad path.
                    if (AppState.adIntervalCount > 19) {


                        // With a rewarded ad loaded, the key waits for the interstitial callback.
                        // That callback resets the counter, sets rewardTime to now plus
                        // UiUtils.timeOffsetMinutes and refreshes the timer before sending.
                        if (AppState.rewardedAd != null) {
                            AdsHelper.controller.showInterstitial(
                                ConnectionController
                                    .appContext as RemoteHomeActivity,
                                true,
                                object : AdsHelper.AdsController.ActionCallback {

                                    override fun onAction() {

                                        AppState.adIntervalCount = 0

                                        MyApplication.getApplicationInstance()?.prefs?.count =
                                            AppState.adIntervalCount

                                        val currentDateTime: java.util.Calendar =
                                            java.util.Calendar.getInstance()

                                        UiUtils.logDebug(
                                            ConnectionController.tag,
                                            "dismissAds currentTime: " + currentDateTime.getTimeInMillis()
                                        )

                                        currentDateTime.add(
                                            java.util.Calendar.MINUTE,
                                            UiUtils.timeOffsetMinutes
                                        )

                                        UiUtils.logDebug(
                                            ConnectionController.tag,
                                            "dismissAds add 2 minute: " + currentDateTime.getTimeInMillis()
                                        )

                                        MyApplication.getApplicationInstance()?.prefs?.rewardTime =
                                            (currentDateTime.getTimeInMillis())


                                        refreshFreeAccessTimer()



                                        if (UiUtils.isWifiConnected(
                                                this@RemoteHomeActivity
                                            )
                                        ) {

                                            if (AppState.connectedDevice?.isConnected == true
                                            ) {
                                                sendKeyToTv(keyCode, "get Reward")
                                            } else {

                                                ConnectionController.dialogHelper?.showDeviceConnectionDialog(
                                                    this@RemoteHomeActivity,
                                                    resources.getString(R.string.str_remote_connection_issue_msg),
                                                    object : DialogHelper.BottomSheetListener {
                                                        override fun onCancel(dialog: Dialog?) {
                                                        }

                                                        override fun onSearchDevice(dialog: Dialog?) {
                                                            showDeviceDialog()
                                                        }
                                                    })
                                            }
                                        } else {
                                            showConnectPromptDelayed()
                                        }
                                    }
                                })

                        } else {

                            // Without a rewarded ad, the counter resets before the ad shows and
                            // the callback sets rewardTime to 0, so no countdown starts. Another
                            // interstitial is loaded for the next round.
                            AppState.adIntervalCount = 0
                            MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount

                            AdsHelper.controller.showInterstitial(
                                this,
                                true,
                                object : AdsHelper.AdsController.ActionCallback {

                                    override fun onAction() {

                                        MyApplication.getApplicationInstance()?.prefs?.rewardTime = 0L


                                        if (UiUtils.isWifiConnected(this@RemoteHomeActivity)) {

                                            if (AppState.connectedDevice?.isConnected == true
                                            ) {
                                                sendKeyToTv(
                                                    keyCode,
                                                    "from interstitial"
                                                )
                                            } else {

                                                ConnectionController.dialogHelper?.showDeviceConnectionDialog(
                                                    this@RemoteHomeActivity,
                                                    resources.getString(R.string.str_remote_connection_issue_msg),
                                                    object : DialogHelper.BottomSheetListener {
                                                        override fun onCancel(dialog: Dialog?) {
                                                        }

                                                        override fun onSearchDevice(dialog: Dialog?) {
                                                            showDeviceDialog()
                                                        }
                                                    })
                                            }
                                        } else {
                                            showConnectPromptDelayed()
                                        }


                                        AdsHelper.controller.loadInterstitial(this@RemoteHomeActivity)

                                    }
                                })

                        }

                    } else {
                        // The post-increment stores the value before adding one. With the counter
                        // at 5, prefs.count becomes 5 and adIntervalCount 6, so the stored count
                        // trails the live one by one.
                        MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount++

                        if (AppState.connectedDevice?.isConnected == true
                        ) {
                            sendKeyToTv(keyCode, "from < 19 counter")
                        } else {

                            ConnectionController.dialogHelper?.showDeviceConnectionDialog(
                                this,
                                resources.getString(R.string.str_remote_connection_issue_msg),
                                object : DialogHelper.BottomSheetListener {
                                    override fun onCancel(dialog: Dialog?) {
                                    }

                                    override fun onSearchDevice(dialog: Dialog?) {
                                        showDeviceDialog()
                                    }
                                })
                        }
                    }
                } else {

                    // Presses without Wi-Fi still advance the counter, so they count toward the
                    // next ad.
                    MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount++
                    showConnectPromptDelayed()

                }

            } else {

                // This path neither counts presses nor shows ads.
                if (UiUtils.isWifiConnected(this)) {


                    if (AppState.connectedDevice?.isConnected == true
                    ) {
                        sendKeyToTv(keyCode, "from last else part")
                    } else {

                        ConnectionController.dialogHelper?.showDeviceConnectionDialog(this,
                            resources.getString(R.string.str_remote_connection_issue_msg),
                            object : DialogHelper.BottomSheetListener {
                                override fun onCancel(dialog: Dialog?) {
                                }

                                override fun onSearchDevice(dialog: Dialog?) {
                                    showDeviceDialog()
                                }

                            })
                    }
                } else {
                    showConnectPromptDelayed()
                }


            }

        } catch (e: ParseException) {
            // Only ParseException is handled; a key that hits it is not sent.
            e.printStackTrace()

            UiUtils.logDebug(ConnectionController.tag, "onKeyClicked: " + e.message)
        }
    }


    /**
     * Bottom sheet that plays a search animation, waits eight seconds and then lists tvList, or a
     * no-devices layout when it is empty. The refresh button restarts discovery and waits again.
     * Tapping a TV closes the sheet and connects through the companion's connectToDevice.
     */
    class DeviceListDialog : BottomSheetDialogFragment() {
        private var bottomSheetView: View? = null
        /**
         * The sheet closes first; connectToDevice then shows the interstitial and connects.
         */
        private var deviceClickListener: DeviceListAdapter.OnDeviceClickListener =
            object : DeviceListAdapter.OnDeviceClickListener {
                override fun onDeviceClick(device: ConnectableDevice, position: Int) {
                    dialog?.dismiss()
                    connectToDevice(device)
                }
            }

        companion object

        /**
         * Spins the refresh button once over a second, restarts the discovery service, shows the
         * animation again and schedules the list update. The lookups unwrapped with !! need the
         * sheet's view, so this works only while the sheet is attached.
         */
        private fun onRefreshDevicesClicked() {
            val appName = getString(R.string.app_name)
            Analytics.trackEvent(
                appName.replace(" ", "_") + ":" + resources.getString(R.string.str_refresh_device_clicked)
            )
            view?.findViewById<FloatingActionButton>(ViewIds.fabRefresh)!!.animate().rotationBy(360.0f)
                .setDuration(1000L)
            stopSearchService()
            view?.findViewById<LinearLayout>(ViewIds.layoutNoDeviceFound)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(ViewIds.rvDiscoveredDevices)?.visibility = View.VISIBLE
            view?.findViewById<LottieAnimationView>(ViewIds.animationView)!!.visibility = View.VISIBLE
            view?.findViewById<LottieAnimationView>(ViewIds.animationView)!!.playAnimation()
            val isServiceRun = appContext?.let {
                UiUtils.isServiceRunning(it, CastDeviceSearchServices::class.java)
            }
            // Same stop-then-check sequence as onAddDeviceClicked: the restart is skipped if the
            // service still reports as running.
            if (!isServiceRun!!) {
                startSearchService()
            }
            if (!(appContext as RemoteHomeActivity).isFinishing) {
                val animationView = view?.findViewById<LottieAnimationView>(ViewIds.animationView)!!
                scheduleDeviceListUpdate(animationView)
            }
        }

        /**
         * Posts the list update 8000 ms later on this thread's Looper, and nothing cancels it. If
         * the sheet is gone by then, view is null and the view updates are skipped, but the
         * application's device list and deviceListAdapter are still replaced.
         */
        private fun scheduleDeviceListUpdate(animationView: LottieAnimationView) {
            Handler().postDelayed({ showConnectedDeviceList(animationView) }, 8000L)
        }

        /**
         * Stops the animation if it is still playing, then shows whatever tvList holds at that
         * moment.
         */
        private fun showConnectedDeviceList(animationView: LottieAnimationView) {
            if (animationView.isAnimating) {
                animationView.cancelAnimation()
                animationView.visibility = View.GONE
            }
            if (tvList.isEmpty()) {
                view?.findViewById<LinearLayout>(ViewIds.layoutNoDeviceFound)?.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(ViewIds.rvDiscoveredDevices)?.visibility = View.GONE
            } else {
                UiUtils.logDebug("DeviceDialog", "showConnectedDeviceList mDeviceList:" + tvList.size + " ")
                // A non-empty list is also handed to the application instance.
                MyApplication.getApplicationInstance()?.setDeviceList(tvList)
                view?.findViewById<LinearLayout>(ViewIds.layoutNoDeviceFound)?.visibility = View.GONE
                view?.findViewById<RecyclerView>(ViewIds.rvDiscoveredDevices)?.visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(ViewIds.rvDiscoveredDevices)?.layoutManager =
                    LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
                deviceListAdapter = DeviceListAdapter(appContext, tvList, AppState.bottomSheetViewType)
                view?.findViewById<RecyclerView>(ViewIds.rvDiscoveredDevices)?.adapter = deviceListAdapter
                deviceListAdapter?.setOnDeviceClickListener(deviceClickListener)
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.device_bottom_sheet_dialog, container, false)
        }

        /**
         * Clears the window and container backgrounds, leaving only the inflated layout's own
         * background visible. design_bottom_sheet is the Material bottom-sheet container, and the
         * cast of its parent throws if it is not found.
         */
        override fun onStart() {
            super.onStart()
            val dialog = dialog
            if (dialog != null) {
                bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet)
                dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                (bottomSheetView?.parent as View).setBackgroundColor(0)
                bottomSheetView?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        /**
         * Starts the animation, wires the refresh button and schedules the first list update,
         * unless the activity is finishing.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<LottieAnimationView>(ViewIds.animationView).addAnimatorUpdateListener { }
            view.findViewById<LottieAnimationView>(ViewIds.animationView).playAnimation()
            view.findViewById<FloatingActionButton>(ViewIds.fabRefresh)?.setOnClickListener {
                onRefreshDevicesClicked()
            }
            if (!(appContext as RemoteHomeActivity).isFinishing) {
                val animationView = view.findViewById<LottieAnimationView>(ViewIds.animationView)
                scheduleDeviceListUpdate(animationView)
            }
        }
    }

    /**
     * Number keypad sheet. Each click runs the same Wi-Fi, counter, ad and connection checks as
     * onKeyClicked, and then sendNumberKey maps the clicked view to a number command.
     */
    class KeypadDialog : BottomSheetDialogFragment(), View.OnClickListener {
        private var bottomSheetView: View? = null

        companion object

        /**
         * Does nothing when no device is connected or it has no key control.
         */
        private fun sendCommand(command: Command) {
            AppState.connectedDevice?.let {
                it.keyControl?.sendKeyCode(command)
            }
        }

        /**
         * Maps the ten btnDPad ids to NUMBER_0 through NUMBER_9; any other view, or null, returns
         * without sending.
         */
        fun sendNumberKey(button: View?) {
            val command = when (button?.id) {
                R.id.btnDPad1 -> Command.NUMBER_1
                R.id.btnDPad2 -> Command.NUMBER_2
                R.id.btnDPad3 -> Command.NUMBER_3
                R.id.btnDPad4 -> Command.NUMBER_4
                R.id.btnDPad5 -> Command.NUMBER_5
                R.id.btnDPad6 -> Command.NUMBER_6
                R.id.btnDPad7 -> Command.NUMBER_7
                R.id.btnDPad8 -> Command.NUMBER_8
                R.id.btnDPad9 -> Command.NUMBER_9
                R.id.btnDPad0 -> Command.NUMBER_0
                else -> return
            }
            sendCommand(command)
        }

        /**
         * The same branches as onKeyClicked, written with early returns. No Wi-Fi counts the press
         * and prompts. Past 19 presses an interstitial comes first. Otherwise the press is counted
         * and sent, or the connection dialog is shown. The ad callbacks check Wi-Fi and the
         * connection again, when the ad flow returns.
         */
        override fun onClick(v: View) {
            (appContext as RemoteHomeActivity).vibrate()
            try {
                UiUtils.logDebug(tag, "onKeyClicked: " + AppState.adIntervalCount + " ")
                if (UiUtils.isTimeValid()) {
                    if (!UiUtils.isWifiConnected(requireActivity())) {
                        MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount++
                        (appContext as RemoteHomeActivity).showConnectPromptDelayed()
                        return
                    }
                    // The counter trace matches onKeyClicked: presses that see 0 through 19 pass,
                    // and the one that sees 20 takes the ad.
                    if (AppState.adIntervalCount > 19) {
                        if (AppState.rewardedAd != null) {
                            AdsHelper.controller.showInterstitial(
                                appContext as RemoteHomeActivity,
                                true,
                                object : AdsHelper.AdsController.ActionCallback {
                                    override fun onAction() {
                                        AppState.adIntervalCount = 0
                                        MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount
                                        val currentDateTime: Calendar = Calendar.getInstance()
                                        UiUtils.logDebug(
                                            tag,
                                            "dismissAds currentTime: " + currentDateTime.timeInMillis
                                        )
                                        currentDateTime.add(Calendar.MINUTE, UiUtils.timeOffsetMinutes)
                                        UiUtils.logDebug(
                                            tag,
                                            "dismissAds add 2 minute: " + currentDateTime.timeInMillis
                                        )
                                        MyApplication.getApplicationInstance()?.prefs?.rewardTime = currentDateTime.timeInMillis
                                        (appContext as RemoteHomeActivity).refreshFreeAccessTimer()
                                        if (!UiUtils.isWifiConnected(requireActivity())) {
                                            (appContext as RemoteHomeActivity).showConnectPromptDelayed()
                                        } else if (AppState.connectedDevice?.isConnected == true) {
                                            sendNumberKey(v)
                                        } else {
                                            dialogHelper?.showDeviceConnectionDialog(
                                                requireActivity(),
                                                resources.getString(R.string.str_remote_connection_issue_msg),
                                                object : DialogHelper.BottomSheetListener {
                                                    override fun onCancel(dialog: Dialog?) {
                                                    }

                                                    override fun onSearchDevice(dialog: Dialog?) {
                                                        (appContext as RemoteHomeActivity).showDeviceDialog()
                                                    }
                                                })
                                        }
                                    }
                                })
                            // Returns at once; the number is sent later from the ad callback, if
                            // at all.
                            return
                        }
                        // With no rewarded ad, the counter resets now, the callback clears
                        // rewardTime, and a new interstitial is loaded for next time.
                        AppState.adIntervalCount = 0
                        MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount
                        AdsHelper.controller.showInterstitial(
                            requireActivity(),
                            true,
                            object : AdsHelper.AdsController.ActionCallback {
                                override fun onAction() {
                                    MyApplication.getApplicationInstance()?.prefs?.rewardTime = 0L
                                    if (!UiUtils.isWifiConnected(requireActivity())) {
                                        (appContext as RemoteHomeActivity).showConnectPromptDelayed()
                                    } else if (AppState.connectedDevice?.isConnected == true) {
                                        sendNumberKey(v)
                                    } else {
                                        dialogHelper?.showDeviceConnectionDialog(
                                            requireActivity(),
                                            resources.getString(R.string.str_remote_connection_issue_msg),
                                            object : DialogHelper.BottomSheetListener {
                                                override fun onCancel(dialog: Dialog?) {
                                                }

                                                override fun onSearchDevice(dialog: Dialog?) {
                                                    (appContext as RemoteHomeActivity).showDeviceDialog()
                                                }
                                            })
                                    }
                                    AdsHelper.controller.loadInterstitial(requireActivity())
                                }
                            })
                        return
                    }
                    // The post-increment makes prefs.count store the value from before this press.
                    MyApplication.getApplicationInstance()?.prefs?.count = AppState.adIntervalCount++
                    if (AppState.connectedDevice?.isConnected == true) {
                        sendNumberKey(v)
                        return
                    }
                    dialogHelper?.showDeviceConnectionDialog(
                        requireActivity(),
                        resources.getString(R.string.str_remote_connection_issue_msg),
                        object : DialogHelper.BottomSheetListener {
                            override fun onCancel(dialog: Dialog?) {
                            }

                            override fun onSearchDevice(dialog: Dialog?) {
                                (appContext as RemoteHomeActivity).showDeviceDialog()
                            }
                        })
                } else {
                    // Branch for isTimeValid() false: no counting and no ads.
                    if (!UiUtils.isWifiConnected(requireActivity())) {
                        (appContext as RemoteHomeActivity).showConnectPromptDelayed()
                        return
                    }
                    if (AppState.connectedDevice?.isConnected == true) {
                        sendNumberKey(v)
                        return
                    }
                    dialogHelper?.showDeviceConnectionDialog(
                        requireActivity(),
                        resources.getString(R.string.str_remote_connection_issue_msg),
                        object : DialogHelper.BottomSheetListener {
                            override fun onCancel(dialog: Dialog?) {
                            }

                            override fun onSearchDevice(dialog: Dialog?) {
                                (appContext as RemoteHomeActivity).showDeviceDialog()
                            }
                        })
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.bottom_sheet_keypad, container, false)
        }

        /**
         * Same transparent-background setup as DeviceListDialog.onStart, with the same need for
         * the bottom-sheet container to exist.
         */
        override fun onStart() {
            super.onStart()
            val dialog = dialog
            if (dialog != null) {
                bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet)
                dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                (bottomSheetView?.parent as View).setBackgroundColor(0)
                bottomSheetView?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        /**
         * Twelve image keys share this click handler, and eleven of them get the press effect, all
         * but imgKeyExtra. sendNumberKey decides from the view id which number, if any, is sent.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<ImageView>(ViewIds.imgKey1)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey2)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey3)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey4)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey5)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey6)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey7)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey8)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey9)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKeyExtra)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey10)?.setOnClickListener(this)
            view.findViewById<ImageView>(ViewIds.imgKey11)?.setOnClickListener(this)
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey1))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey2))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey3))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey4))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey5))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey6))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey7))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey8))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey9))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey10))
            ButtonEffects.applyPressEffect(view.findViewById<ImageView>(ViewIds.imgKey11))
        }
    }
}
