/*
 * Keeps the user on a permission screen until storage or media read access is granted, while a
 * native ad loads below it. onCreate first checks the permissions and, if none are missing, tries
 * to open the home screen; the layout and ad are still set up either way. The button requests only
 * the missing permissions. The result either opens the home screen or shows a retry dialog, and
 * that dialog asks again or opens the app's settings. A single Handler delays each ad fetch by
 * 1500 ms, and onDestroy clears any fetch still pending.
 */
package com.valvovia.smartremote.remotecontrol.cast.act

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.samsung.smart.remotecontrol.cast.R
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils
import ids.ViewIds
import templates.NativeTemplateStyle

class PerActivity : AppCompatActivity() {

    private lateinit var activityContext: Context
    /**
     * Links requestPermissions to onRequestPermissionsResult; results that arrive with any other
     * code are ignored there.
     */
    private val requestCode = 1002
    private var permissionDialog: AlertDialog? = null
    // From Android 13 storage reads are granted per media type; READ_EXTERNAL_STORAGE is then
    // never granted.
    private var requiredPermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        ) else arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    /**
     * The no-argument constructor binds to the Looper of the constructing thread, which is the
     * main thread for an activity, so delayed ad fetches run on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        activityContext = this
        // launchHomeIfAllowed may call finish(), but onCreate still runs to the end, so the layout
        // is set and an ad fetch is posted even then.
        if (!hasMissingPermission()) {
            launchHomeIfAllowed()

        }
        setContentView(R.layout.permission_activity)
        UiUtils.setTransparentSystemBars(this)

        loadNativeAd()

        findViewById<RelativeLayout>(ViewIds.permissionButton).setOnClickListener { onPermissionButtonClick(this, it) }

    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The last entry, reached only when every earlier one is granted, calls launchHomeIfAllowed.
        // The first denied entry shows the dialog and returns, so later results are not checked.
        if (requestCode == this.requestCode) {
            // An empty grantResults, as when the request is interrupted, skips the loop, so
            // neither home nor the dialog appears.
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (i == grantResults.lastIndex) launchHomeIfAllowed()
                } else {
                    // The dialog cannot be cancelled, so its positive button is the only way out:
                    // it asks again, or opens the app's settings once the system no longer asks.
                    permissionDialog = AlertDialog.Builder(activityContext)
                        .setTitle(R.string.str_required_permission)
                        .setCancelable(false)
                        .setMessage(getString(R.string.str_required_permission_msg))
                        .setPositiveButton(resources.getString(R.string.yes))
                        { di, which -> onDialogRetry(this, di, which) }
                        .create()
                    permissionDialog?.show()
                    return
                }
            }
        }
    }

    private fun launchHomeIfAllowed() {
        MyApplication.getApplicationInstance()?.prefs?.run {
            // When isInstallAppFirstTime() is false, or the application or its prefs are null,
            // nothing happens and the activity stays open even with every permission granted.
            if (isInstallAppFirstTime()) {
                val intent = Intent(
                    activityContext,
                    RemoteHomeActivity::class.java
                )
                startActivity(intent)
                finish()
            }
        }

    }

    /**
     * Below API 23 permissions are granted at install, so this returns false there. On API 33,
     * with images granted and video denied, it returns true at the second entry.
     */
    private fun hasMissingPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in requiredPermissions) {
                if (ContextCompat.checkSelfPermission(activityContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true
                }
            }
        }
        return false
    }


    private fun checkAndProceed() {
        UiUtils.logDebug("permission_request12", "checkpermission")
        if (hasMissingPermission()) {
            this@PerActivity.requestMissingPermissions()
        } else {
            UiUtils.logDebug("Else", "Else")
            launchHomeIfAllowed()
        }
    }

    /**
     * Called only after hasMissingPermission() returned true, which requires API 23, where
     * Activity.checkSelfPermission exists.
     */
    private fun requestMissingPermissions() {
        val missingPermissions: ArrayList<String> = ArrayList()
        for (permission in requiredPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }
        // Only denied entries are sent. With READ_MEDIA_IMAGES already granted, the array holds
        // VIDEO and AUDIO, so grantResults index 1 is AUDIO.
        val array = missingPermissions.toTypedArray()
        requestPermissions(array, requestCode)
    }

    //for the native ads
    override fun onResume() {
        super.onResume()
        loadNativeAd()
    }


    private fun loadNativeAd() {
        // The shimmer placeholder shows until a fetch reports back. INVISIBLE keeps the template's
        // space in the layout.
        findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)?.visibility = View.VISIBLE
        findViewById<TemplateView>(ViewIds.myTemplate)?.visibility = View.INVISIBLE

        handler.postDelayed({
            fetchNativeAd(this)
        }, 1500)
    }
    
    /**
     * These helpers take the activity explicitly; being inside the class, they can reach its
     * private members.
     */
    private companion object {
        
        fun fetchNativeAd(activity: PerActivity) {
            AdsHelper.controller.loadNative(activity, object : AdsHelper.AdsController.AdLoadCallback {
   
                override fun onNativeAdLoaded(ad: NativeAd?) {
                    // If ad is null, the template is still shown and styled but gets no ad.
                    activity.findViewById<TemplateView>(ViewIds.myTemplate).visibility = View.VISIBLE
                    activity.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)?.visibility = View.GONE

                    val styles =  NativeTemplateStyle.Builder().build()

                    activity.findViewById<TemplateView>(ViewIds.myTemplate).run {
                        this.setStyles(styles)
                        if (ad != null) {
                            this.setNativeAd(ad)
                        }
                    }
                }

                // On failure both views are GONE, so the ad area collapses completely.
                override fun onAdFailed() {
                    activity.findViewById<TemplateView>(ViewIds.myTemplate).visibility = View.GONE
                    activity.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)?.visibility = View.GONE
                }
            })
        }
        
        fun onPermissionButtonClick(activity: PerActivity, clickedView: View) {
            activity.checkAndProceed()
        }

        fun onDialogRetry(activity: PerActivity, dialogInterface: DialogInterface, code: Int) {
            if (activity.permissionDialog != null) {
                activity.permissionDialog!!.dismiss()
            }
            // Settings are opened when something is still missing and no required permission wants
            // a rationale, for example after repeated denials when the system stops showing the
            // prompt.
            if (activity.hasMissingPermission() && activity.requiredPermissions.none { activity.shouldShowRequestPermissionRationale(it) }) {
                // The "package" URI names this app, so the system opens its own details page,
                // where the user can grant access by hand.
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
            } else {
                activity.checkAndProceed()
            }
        }
    }
}
