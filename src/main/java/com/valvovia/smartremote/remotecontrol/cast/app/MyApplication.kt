package com.valvovia.smartremote.remotecontrol.cast.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import com.castsdk.device.ConnectableDevice
import com.google.gson.Gson
import com.valvovia.smartremote.remotecontrol.cast.models.RemoteModel
import com.valvovia.smartremote.remotecontrol.cast.utils.AppOpenManager
import com.valvovia.smartremote.remotecontrol.cast.utils.AppPreferences

class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    lateinit var prefs: AppPreferences
        private set
    private var devices = ArrayList<ConnectableDevice>()
    private var currentActivity: Activity? = null
    var appOpenManager: AppOpenManager? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        prefs = AppPreferences(this)
        registerActivityLifecycleCallbacks(this)
        appOpenManager = AppOpenManager(this)
    }

    /** The TVs found by the last search. */
    fun getDevices(): ArrayList<ConnectableDevice> = devices

    /** Run when a search hands over its list; the TV tab's devices page sets it while shown. */
    var onDevicesChanged: Runnable? = null

    fun setDeviceList(list: ArrayList<ConnectableDevice>) {
        devices = list
        onDevicesChanged?.run()
    }

    /** The name of the Wi-Fi network the phone is on, or "" when it is on none. */
    fun getConnectedNetwork(): String {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected || info.type != ConnectivityManager.TYPE_WIFI) return ""
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifi.connectionInfo?.ssid?.trim('"') ?: ""
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    companion object {
        private var instance: MyApplication? = null

        @JvmStatic
        fun getApplicationInstance(): MyApplication = instance!!

        /** The activity in front, or null when none is. */
        @JvmStatic
        fun getActivity(): Activity? = instance?.currentActivity

        /** The remote configuration saved as JSON in the prefs, or null when none is saved. */
        @JvmStatic
        fun loadModel(): RemoteModel? {
            val json = instance?.prefs?.getRemoteConfig()
            if (json.isNullOrEmpty()) return null
            return Gson().fromJson(json, RemoteModel::class.java)
        }
    }
}
