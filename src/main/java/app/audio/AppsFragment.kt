/*
 * Shows the apps installed on the connected TV in a grid sorted by name, and launches one when it
 * is tapped. The list comes from the device's Launcher through getAppList and is kept in the
 * shared AppState.appList. onViewCreated draws whatever list is already held there, and each
 * emission of the view model's connected device starts a new fetch. A tap first goes through an
 * interstitial ad, and only its onAction callback starts AppLaunchTask, which POSTs to the TV on
 * port 8001 while a wait dialog is shown. A native ad is requested 1.5 s after the view appears
 * and again on each resume, with a shimmer placeholder shown meanwhile.
 */
package app.audio

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.castsdk.core.AppInfo
import com.castsdk.service.capability.Launcher
import com.castsdk.service.command.ServiceCommandError
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.samsung.smart.remotecontrol.cast.R
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState

import templates.NativeTemplateStyle
import app.adapter.CastAppListAdapter
import viewmodel.BottomSheetViewModel
import viewmodel.BottomSheetViewModelFactory

import java.net.HttpURLConnection
import java.net.URL

class AppsFragment : Fragment() {


    /**
     * Set in setupViewModel. It is scoped to the activity, so any caller using the same activity
     * and class gets this same instance. It must be set before any use.
     */
    lateinit var bottomSheetViewModel: BottomSheetViewModel

    /**
     * Shows the shimmer placeholder and hides the template, then asks AdsHelper.controller for a
     * native ad after 1500 ms. On success the template replaces the placeholder, and on failure
     * both are hidden. Both onViewCreated and onResume call this, so the first display requests an
     * ad twice.
     */
    private fun loadAdTemplate() {
        val myTemplate = view?.findViewById<TemplateView>(R.id.myTemplateApps)
        // The view!! here throws if this runs while the fragment has no view. The delayed
        // callbacks below use view? instead, because the view may be gone by the time they run.
        view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
            View.VISIBLE
        myTemplate?.visibility = View.INVISIBLE
        android.os.Handler().postDelayed(
            {
                // If the fragment is detached during the delay, no ad is requested.
                activity?.let {
                    AdsHelper.controller.loadNative(it, object : AdsHelper.AdsController.AdLoadCallback {
                        override fun onNativeAdLoaded(nativeAd: NativeAd?) {
                            myTemplate?.visibility = View.VISIBLE
                            view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.visibility =
                                View.GONE
                            NativeTemplateStyle.Builder().build()
                            myTemplate?.setNativeAd(nativeAd!!)

                        }

                        override fun onAdFailed() {

                            myTemplate?.visibility = View.GONE
                            view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.visibility =
                                View.GONE
                        }

                    })
                }
            },
            1500L
        )
    }


    /**
     * Asks the connected device's keyControl for its app list. If keyControl is null, nothing is
     * requested and the screen is left unchanged.
     */
    private fun loadApps() {

        AppState.connectedDevice.keyControl?.getAppList(object : Launcher.AppListListener {
            override fun onSuccess(appInfoList: List<AppInfo>) {

                // Clearing first means the shared list holds only this response, so repeated loads
                // do not pile up entries.
                AppState.appList?.clear()

                AppState.appList.addAll(appInfoList)
                if (!AppState.appList.isNullOrEmpty()) {
                    val layout = view?.findViewById<LinearLayout>(R.id.layoutEmpty)
                    layout?.visibility = View.GONE
                    view?.findViewById<GridView>(R.id.gridview)?.visibility = View.VISIBLE
                    // The sort works in place on the shared list, so every reader of
                    // AppState.appList sees the sorted order. String.compareTo is case-sensitive,
                    // so "Zeta" sorts before "apple".
                    AppState.appList.sortWith { lhs: AppInfo, rhs: AppInfo ->
                        lhs.name.compareTo(rhs.name)
                    }
                    val gridView = view?.findViewById<GridView>(R.id.gridview)

                    // The appId passed back by the adapter's click callback is appended to the
                    // launch URL.
                    gridView?.adapter =
                        CastAppListAdapter(activity, AppState.appList) { appId ->
                            val showAdsUtil = AdsHelper.controller
                            showAdsUtil.showInterstitial(
                                requireActivity(),
                                false,
                                object : AdsHelper.AdsController.ActionCallback {
                                    override fun onAction() {
                                        if (AppState.connectedDevice != null) {
                                            // Ask the TV to launch the app through its REST API
                                            val url: String =
                                                "http://" + AppState.connectedDevice.ipAddress + ":8001/api/v2/applications/" + appId
                                            AppLaunchTask(requireActivity(), url).execute()
                                        }
                                    }
                                })
                        }

                } else {
                    val layout = view?.findViewById<LinearLayout>(R.id.layoutEmpty)
                    layout?.visibility = View.VISIBLE
                    view?.findViewById<GridView>(R.id.gridview)?.visibility = View.GONE
                }
            }


            // The retry counter lives in AppState and is set to 1 here. The one retry is therefore
            // shared by every call of loadApps, and after it is used, later errors are only
            // logged.
            override fun onError(error: ServiceCommandError?) {

                Log.e(TAG, "onError....")
                // Retry the request only once
                if (AppState.appListRetryCount == 0) {
                    AppState.appListRetryCount = 1
                    loadApps()
                }

            }

        })
    }


    /**
     * The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. Each
     * value it receives triggers a new loadApps call.
     */
    private fun setupViewModel(){
        bottomSheetViewModel = ViewModelProviders.of(
            requireActivity(),
            BottomSheetViewModelFactory()
        )
            .get(BottomSheetViewModel::class.java)
        this.bottomSheetViewModel.getConnectedDevice().observe(viewLifecycleOwner) {
            loadApps()
        }
    }


    /**
     * Inflates fragment_apps without attaching it to the container. The grid, the empty layout and
     * the ad views looked up elsewhere all come from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_apps, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Requests a fresh native ad on every resume.
     */
    override fun onResume() {
        super.onResume()
        loadAdTemplate()
    }
    /**
     * Draws the list already held in AppState.appList straight away, so an earlier fetch is
     * visible before the observer's fetch returns. This branch mirrors the one in loadApps'
     * onSuccess, so a change to one must be copied to the other.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        loadAdTemplate()

        if (AppState.appList.isNotEmpty()) {
            UiUtils.logDebug(TAG,"onCreateView if....: ")
            val layout = requireView().findViewById<LinearLayout>(R.id.layoutEmpty)
            layout?.visibility = View.GONE
            requireView().findViewById<GridView>(R.id.gridview)?.visibility = View.VISIBLE
            AppState.appList.sortWith { lhs: AppInfo, rhs: AppInfo ->
                lhs.name.compareTo(rhs.name)
            }
            val gridView = requireView().findViewById<GridView>(R.id.gridview)

            gridView?.adapter =
                CastAppListAdapter(activity, AppState.appList) { appId ->
                    val showAdsUtil = AdsHelper.controller
                    showAdsUtil.showInterstitial(
                        requireActivity(),
                        false,
                        object : AdsHelper.AdsController.ActionCallback {
                            override fun onAction() {
                                if (AppState.connectedDevice != null) {
                                    // Ask the TV to launch the app through its REST API
                                    val url: String =
                                        "http://" + AppState.connectedDevice.ipAddress + ":8001/api/v2/applications/" + appId
                                    AppLaunchTask(requireActivity(), url).execute()
                                }
                            }
                        })
                }

        } else {
            UiUtils.logDebug(TAG,"onCreateView else....: ")
            requireView().findViewById<GridView>(R.id.gridview)?.visibility = View.GONE
            val layout = requireView().findViewById<LinearLayout>(R.id.layoutEmpty)
            layout?.visibility = View.VISIBLE
        }



    }


    /**
     * Sends one POST to url on a background thread, inside a full-screen wait dialog. The dialog
     * is shown in onPreExecute and dismissed one second after onPostExecute. The activity passed
     * in is stored as the context for that dialog.
     */
    open class AppLaunchTask(requireActivity: FragmentActivity, s: String) :
        AsyncTask<String, String, String>() {
        @SuppressLint("StaticFieldLeak")
        private val context: Context = requireActivity
        private val url: String = s
        /**
         * Created by showDialog, and null until onPreExecute has run.
         */
        private var dialog: Dialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            this.showDialog(this.context)
        }


        /**
         * The POST has no body. Reading responseCode makes the request complete before this
         * returns, and the connection is then closed, whether the request succeeded or threw. The
         * result is always null, and failures are only logged.
         */
        override fun doInBackground(vararg params: String?): String? {
            var httpURLConnection: HttpURLConnection? = null
            try {
                Log.e(TAG,"doInBackground....url...: $url")
                val url = URL(url)
                val urlConnection = url.openConnection()
                httpURLConnection = urlConnection as HttpURLConnection
                httpURLConnection.requestMethod = "POST"
                httpURLConnection.connect()
                httpURLConnection.responseCode
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "doInBackground: ${e.message}")
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                }

            } finally {
                httpURLConnection?.disconnect()
            }

            return null
        }

        /**
         * The dialog stays up 1000 ms after the request ends, whether it succeeded or not.
         * Handler() binds to the current thread's looper, which is the main one here because
         * onPostExecute runs on the main thread.
         */
        override fun onPostExecute(response: String?) {
            super.onPostExecute(response)
            Log.e(TAG, "onPostExecute..... ")
            Handler().postDelayed({
                if (dialog != null && dialog!!.isShowing) {
                    dialog?.dismiss()
                }
            }, 1000L)
        }

        /**
         * Dismisses any dialog still showing, then shows a new one that fills the screen. Because
         * it is not cancelable, the back button cannot close it, so only the dismiss calls in this
         * class remove it.
         */
        fun showDialog(mContext: Context) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }

            dialog = Dialog(mContext, R.style.ThemeDialog).apply {
                setContentView(R.layout.dialog_for_app_launch_wait)
            }
            dialog?.setCancelable(false)

            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            dialog?.show()

        }

    }

    companion object {
        /**
         * Log tag shared by the fragment and AppLaunchTask.
         */
        var TAG: String = "AppsFragment"

    }
}
