/*
 * Builds and shows the app's modal dialogs: ad-loading overlays, device disconnect and connection
 * prompts, an exit confirmation, a terms acceptance sheet, a Wi-Fi warning and a sort picker. Each
 * show method inflates a layout into a themed Dialog, wires its buttons, stretches the window,
 * shows it, and reports the user's choice through a small listener interface that is handed the
 * dialog. Most dialogs share one companion slot, currentDialog, and opening a new one first
 * dismisses whatever is showing there. Because callbacks read that slot when they run, they can
 * receive a newer dialog than the one the user touched. Two-button dialogs mark one button as
 * selected and move that mark on touch without consuming the event, so the click still arrives.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import com.airbnb.lottie.LottieAnimationView
import com.samsung.smart.remotecontrol.cast.R
import com.valvovia.smartremote.remotecontrol.cast.act.MySplashActivity
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication
import effects.ButtonEffects
import java.io.UnsupportedEncodingException

/**
 * Stateless apart from the constructor context. All open dialogs live in the companion, so every
 * instance of this helper sees and replaces the same dialogs.
 */
class DialogHelper(mContext: Context) {

    /**
     * Used by the terms and Wi-Fi dialogs and by the terms toast, instead of a context passed per
     * call.
     */
    private var context: Context = mContext


    /**
     * Full-screen, non-cancelable ad overlay kept in its own adsDialog slot, so it never replaces
     * currentDialog. The dialog is not dismissed here. After 900 ms the listener gets it and must
     * close it. If mContext is null, nothing is shown, but the listener is still called with null.
     */
    fun showAdsKeepLoadingDialog(mContext: Context?, onAdsLoading: AdsLoadingListener): Dialog? {
        // Only the previous ads overlay is closed. Any dialog held in currentDialog stays up
        // underneath.
        if (adsDialog?.isShowing == true) adsDialog?.dismiss()
        adsDialog = if (mContext != null) Dialog(mContext, R.style.ThemeDialog) else null
        adsDialog?.setContentView(R.layout.dialog_ads_loading_open)
        adsDialog?.setCancelable(false)
        val animationView = adsDialog?.findViewById<LottieAnimationView>(R.id.animationView)
        animationView?.addAnimatorUpdateListener { }
        animationView?.playAnimation()
        adsDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        Log.e(ContentValues.TAG, "adsKeepLoadingDialog: $mContext")
        Log.e(ContentValues.TAG, "adsKeepLoadingDialog: $adsDialog")
        adsDialog?.show()
        // Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread, normally the main thread. The lambda reads the adsDialog field when it runs, so
        // a second call within 900 ms makes both callbacks receive the newer overlay.
        Handler().postDelayed({
            onAdsLoading.onAdsLoaded(adsDialog)
        }, 900)
        return adsDialog
    }


    /**
     * Unlike the keep-loading overlay, this dialog closes itself. The caller only needs the
     * callback to continue, and the returned value is the dialog just created.
     */
    fun showAdsLoadingDialog(context: Context, onAdsLoading: AdsLoadingListener): Dialog? {
        if (currentDialog?.isShowing == true)
            currentDialog?.dismiss()
        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_ads_loading)
        currentDialog?.setCancelable(false)
        // The window size is set after setContentView and before show, so the themed dialog covers
        // the whole screen.
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()

        // After 1200 ms the listener sees the dialog while it is still open, and only then is it
        // dismissed. Both act on this dialog, even if a newer one has taken currentDialog since.
        val dialog = currentDialog
        Handler().postDelayed({
            onAdsLoading.onAdsLoaded(dialog)
            dialog?.dismiss()
        }, 1200)
        return currentDialog
    }

    //ads loading dialog interface
    interface AdsLoadingListener {
        /**
         * May receive null, for example when showAdsKeepLoadingDialog was called without a
         * context.
         */
        fun onAdsLoaded(dialog: Dialog?)
    }

    /**
     * Closes the dialog but keeps the reference, so later isShowing checks simply see false. The
     * ads overlay in adsDialog is not affected.
     */
    fun dismissCurrentDialog() {
        currentDialog?.dismiss()
    }


    //disconnect dialog interface
    interface DisconnectListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)
    }

    /**
     * With a null context, currentDialog becomes null and every following safe call does nothing,
     * so no dialog appears and no callback ever fires. Yes starts out as the highlighted button.
     */
    fun showDeviceDisconnectedDialog(context: Context?, listener: DisconnectListener?) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()
        currentDialog = if (context != null) Dialog(context, R.style.ThemeDialog) else null
        currentDialog?.setContentView(R.layout.dialog_device_disconnected)
        currentDialog?.setCancelable(false)
        val btnYes = currentDialog?.findViewById<FrameLayout>(R.id.btnYes)
        val btnNo = currentDialog?.findViewById<FrameLayout>(R.id.btnNo)
        btnYes?.isSelected = true
        btnNo?.isSelected = false
        btnYes?.let { ButtonEffects.applyPressEffect(it) }
        btnNo?.let { ButtonEffects.applyPressEffect(it) }

        // Returning false leaves the touch unconsumed, so the press effect and the click listener
        // below still receive it. Selection is updated on every touch event, not only on release.
        btnYes?.setOnTouchListener { _, _ ->
            btnYes.isSelected = true
            btnNo?.isSelected = false
            false
        }

        btnNo?.setOnTouchListener { _, _ ->
            btnYes?.isSelected = false
            btnNo.isSelected = true
            false
        }

        // The dialog is dismissed before the listener runs. The listener receives whatever
        // currentDialog holds at click time, which is already dismissed unless something replaced
        // it.
        btnNo?.setOnClickListener {
            currentDialog?.dismiss()
            listener?.onNo(currentDialog)
        }

        btnYes?.setOnClickListener {
            currentDialog?.dismiss()
            // Only UnsupportedEncodingException thrown from onYes is caught and printed. Any other
            // exception reaches the caller of the click dispatch.
            try {
                listener?.onYes(currentDialog)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }


    //exit dialog interface
    interface ExitListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)
    }

    /**
     * Uses a local dialog that is never stored in currentDialog, so it neither closes nor is
     * closed by the other dialogs. mContext must be an Activity, because the cast at the end
     * throws otherwise.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showExitDialog(mContext: Context, listener: ExitListener?) {

        val dialog = Dialog(mContext, R.style.ThemeDialog)

        dialog.setContentView(R.layout.dialog_exit)
        dialog.setCancelable(false)
        val btnYes = dialog.findViewById<FrameLayout>(R.id.dialogYes)
        val btnNo = dialog.findViewById<FrameLayout>(R.id.dialogNo)

        btnYes.isSelected = true
        btnNo.isSelected = false
        ButtonEffects.applyPressEffect(btnYes)
        ButtonEffects.applyPressEffect(btnNo)

        btnYes.setOnTouchListener { _, _ ->
            btnYes.isSelected = true
            btnNo.isSelected = false
            false
        }

        btnNo.setOnTouchListener { _, _ ->
            btnYes.isSelected = false
            btnNo.isSelected = true
            false
        }
        // The selection is set again on click because a click can arrive without a prior touch,
        // for example from keyboard or accessibility input.
        btnYes.setOnClickListener {
            btnYes.isSelected = true
            btnNo.isSelected = false
            dialog.dismiss()
            listener?.onYes(dialog)
        }

        btnNo.setOnClickListener {
            btnYes.isSelected = false
            btnNo.isSelected = true
            dialog.dismiss()
            listener?.onNo(dialog)
        }
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Showing a dialog on a destroyed activity fails for lack of a valid window, so the dialog
        // is built but silently skipped in that case.
        if (!(mContext as Activity).isDestroyed) {
            dialog.show()
        }

    }


    /**
     * Built on the constructor context, not a parameter. Height wraps the content instead of
     * filling the screen, unlike the other dialogs.
     */
    fun showTermsDialog() {
        if (currentDialog?.isShowing == true) {
            (currentDialog)?.dismiss()
        }
        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.apply {
            setContentView(R.layout.bottom_sheet_terms)
            setCancelable(false)
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val termsCheckBox = findViewById<CheckBox>(R.id.accept_term)
            val btnNext = findViewById<FrameLayout>(R.id.btnGetStarted)
            val txtExit = findViewById<TextView>(R.id.txtExit)
            val txtHyperText = findViewById<TextView>(R.id.txtHyperText)

            // Initialize UI components
            btnNext?.isClickable = termsCheckBox?.isChecked == true
            btnNext?.isPressed = termsCheckBox?.isChecked == true
            txtHyperText?.isClickable = true

            // The link color comes from the splash activity's context. If that context or its
            // resources are null, the link keeps its default color.
            val color =
                (MySplashActivity.companion.getAppContext())?.resources?.getColor(R.color.colorPrimary)
            if (color != null) {
                txtHyperText?.setLinkTextColor(color)
            }

            val privacyPolicyLink = MyApplication.loadModel()?.privacyPolicy
            // Without a privacy policy URL, the text view keeps its layout text and no tap handler
            // is added. With a URL, a tap anywhere on the text opens it via ACTION_VIEW from the
            // helper's context.
            if (!privacyPolicyLink.isNullOrEmpty()) {
                val spannedText = HtmlCompat.fromHtml(
                    "I agree to the Terms of Service and <a href=" + MyApplication.loadModel()?.privacyPolicy + " > Privacy Policy </a>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                txtHyperText?.text = spannedText
                txtHyperText?.setOnClickListener {
                    val viewIntent = Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(MyApplication.loadModel()?.privacyPolicy)
                    )
                    this@DialogHelper.context.startActivity(viewIntent)
                }
            } else {
                UiUtils.logDebug("TAG", "onViewCreated else....")
            }
            txtHyperText?.setLinksClickable(true)
            termsCheckBox?.setOnCheckedChangeListener { _, isChecked ->
                termsCheckBox.isChecked = isChecked
            }

            // Blocks repeated taps from running the accept path twice. It is reset only when the
            // checkbox is unchecked, so the user can try again after a toast. After a successful
            // accept, the flag stays set and all later taps are ignored.
            var clickButton = false
            txtExit?.setOnClickListener {
                currentDialog?.dismiss()
                (MySplashActivity.companion.getAppContext() as MySplashActivity).finishAffinity()
            }
            btnNext?.setOnClickListener {
                if (!clickButton) {
                    clickButton = true
                    if (termsCheckBox?.isChecked == true) {
                        // Acceptance is saved before navigating, so it persists whichever branch
                        // runs next. Both branches cast getAppContext() to MySplashActivity, so
                        // that context must be the splash activity.
                        MyApplication.getApplicationInstance()?.prefs?.isAcceptTerms = true
                        // With Wi-Fi connected, the next screen opens at once. Otherwise the sheet
                        // closes and the splash activity's showAds runs 1000 ms later on the
                        // calling thread's looper.
                        if (UiUtils.isWifiConnected(MySplashActivity.companion.getAppContext())) {
                            currentDialog?.dismiss()
                            (MySplashActivity.companion.getAppContext() as MySplashActivity).openPerActivity()
                        } else {
                            currentDialog?.dismiss()
                            Handler().postDelayed({
                                (MySplashActivity.companion.getAppContext() as MySplashActivity).showAds()
                            }, 1000)
                        }
                    } else {
                        clickButton = false
                        Toast.makeText(
                            this@DialogHelper.context,
                            "Please accept our terms and conditions.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        currentDialog?.show()
    }


    //wifi dialog interface
    interface WifiListener {
        fun onGoToSettings(dialog: Dialog?)
    }

    /**
     * The dialog is built on the helper's constructor context. Go to settings starts out
     * highlighted, and the animation plays until either button stops it.
     */
    fun showWifiDisconnectedDialog(context: Context, listener: WifiListener?): Dialog? {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()
        currentDialog = Dialog(this.context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_device_wifidisconnected)
        currentDialog?.setCancelable(false)
        val animationView = currentDialog?.findViewById<LottieAnimationView>(R.id.animationView)

        animationView?.addAnimatorUpdateListener { }
        animationView?.playAnimation()

        // The !! calls need the layout to contain both buttons; with a missing id they throw
        // before anything is shown.
        val btnCancel = currentDialog?.findViewById<FrameLayout>(R.id.btnCancel)!!
        val btnGoToSettings = currentDialog?.findViewById<FrameLayout>(R.id.dialogTextGoToSettings)!!

        btnCancel.isSelected = false
        btnGoToSettings.isSelected = true
        ButtonEffects.applyPressEffect(btnCancel)
        ButtonEffects.applyPressEffect(btnGoToSettings)
        btnCancel.setOnTouchListener { _, _ ->
            btnCancel.isSelected = true
            btnGoToSettings.isSelected = false
            false
        }
        btnGoToSettings.setOnTouchListener { _, _ ->
            btnCancel.isSelected = false
            btnGoToSettings.isSelected = true
            false
        }

        // Cancel only stops the animation and closes the dialog. No listener method is called, so
        // the caller is not told about the dismissal.
        btnCancel.setOnClickListener {
            btnCancel.isSelected = true
            btnGoToSettings.isSelected = false
            if (animationView?.isAnimating == true) {
                animationView.cancelAnimation()
            }
            currentDialog?.dismiss()
        }
        // The dialog is dismissed before onGoToSettings runs. The listener receives the
        // currentDialog field as it stands at that moment.
        btnGoToSettings.setOnClickListener {
            btnCancel.isSelected = false
            btnGoToSettings.isSelected = true
            if (animationView?.isAnimating == true) {
                animationView.cancelAnimation()
            }
            currentDialog?.dismiss()
            listener?.onGoToSettings(currentDialog)
        }

        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
        // Returns the dialog just shown, so the caller can dismiss it directly.
        return currentDialog
    }


    //devices bottom sheet dialog listener
    interface BottomSheetListener {
        fun onCancel(dialog: Dialog?)
        fun onSearchDevice(dialog: Dialog?)
    }

    /**
     * msg is shown as plain text in txtMessage. Search device starts out selected, and both
     * buttons dismiss before calling the listener.
     */
    fun showDeviceConnectionDialog(
        context: Context,
        msg: String,
        openBottomSheetListener: BottomSheetListener
    ) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()
        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.device_connection_dialog)
        currentDialog?.setCancelable(false)
        //get id's
        val txtMsg = currentDialog?.findViewById<TextView>(R.id.txtMessage)
        val btnCancel = currentDialog?.findViewById<FrameLayout>(R.id.btnCancel)
        val btnSearchDevice = currentDialog?.findViewById<FrameLayout>(R.id.btnSearchDevice)

        txtMsg?.text = msg
        btnCancel?.let { ButtonEffects.applyPressEffect(it) }
        btnSearchDevice?.let { ButtonEffects.applyPressEffect(it) }
        btnCancel?.isSelected = false
        btnSearchDevice?.isSelected = true

        btnCancel?.setOnTouchListener { _, _ ->
            btnSearchDevice?.isSelected = false
            btnCancel.isSelected = true
            false
        }

        btnSearchDevice?.setOnTouchListener { _, _ ->
            btnCancel?.isSelected = false
            btnSearchDevice.isSelected = true
            false
        }

        btnCancel?.setOnClickListener {
            btnSearchDevice?.isSelected = false
            btnCancel.isSelected = true
            currentDialog?.dismiss()
            // runCatching swallows any exception from the listener, so a failing onCancel or
            // onSearchDevice leaves no trace here.
            runCatching {
                openBottomSheetListener.onCancel(currentDialog)
            }
        }

        btnSearchDevice?.setOnClickListener {
            btnCancel?.isSelected = false
            btnSearchDevice.isSelected = true
            currentDialog?.dismiss()
            runCatching {
                openBottomSheetListener.onSearchDevice(currentDialog)
            }
        }
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }

    interface SortListener {
        fun onSortName(dialog: Dialog?)
        fun onSortDateDesc(dialog: Dialog?)
        fun onSortDate(dialog: Dialog?)
    }


    /**
     * sortBy selects the stored preference: 1 video, 2 image, 3 audio, 4 document. Any other value
     * gives null, so no radio button starts checked. The !! lookups need a non-null context,
     * because a null dialog makes them throw. setCancelable is not called, so the Dialog default
     * applies and back can close it.
     */
    fun showSortByDialog(context: Context?, sortBy: Int, listener: SortListener?) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()
        currentDialog = if (context != null) Dialog(context, R.style.ThemeDialog) else null
        currentDialog?.setContentView(R.layout.dialog_sort_by)

        val radio_date: RadioButton = currentDialog?.findViewById(R.id.radio_date)!!
        val radio_date_desc: RadioButton = currentDialog?.findViewById(R.id.radio_date_desc)!!
        val radio_name: RadioButton = currentDialog?.findViewById(R.id.radio_name)!!

        val btnCancel: FrameLayout = currentDialog?.findViewById(R.id.btnCancel)!!
        btnCancel.isSelected = true
        ButtonEffects.applyPressEffect(btnCancel)

        val sortType: Int? = when (sortBy) {
            1 -> MyApplication.getApplicationInstance()?.prefs?.videoSortingType
            2 -> MyApplication.getApplicationInstance()?.prefs?.imageSortingType
            3 -> MyApplication.getApplicationInstance()?.prefs?.audioSortingType
            4 -> MyApplication.getApplicationInstance()?.prefs?.documentSortingType
            else -> null
        }

        // stored sorting type: 1 = name, 2 = date, 3 = date descending
        when (sortType) {
            2 -> {
                radio_date.isChecked = true
                radio_date_desc.isChecked = false
                radio_name.isChecked = false
            }

            1 -> {
                radio_name.isChecked = true
                radio_date.isChecked = false
                radio_date_desc.isChecked = false
            }

            3 -> {
                radio_name.isChecked = false
                radio_date.isChecked = false
                radio_date_desc.isChecked = true
            }
        }
        // Each option updates the radio buttons, calls the listener while the dialog is still
        // showing, and only then dismisses it. This order is the reverse of the other dialogs in
        // this class.
        radio_date_desc.setOnClickListener {
            radio_date_desc.isChecked = true
            radio_date.isChecked = false
            radio_name.isChecked = false
            listener?.onSortDateDesc(currentDialog)
            currentDialog?.dismiss()
        }


        radio_date.setOnClickListener {
            radio_date.isChecked = true
            radio_name.isChecked = false
            listener?.onSortDate(currentDialog)
            currentDialog?.dismiss()
        }

        radio_name.setOnClickListener {
            radio_date.isChecked = false
            radio_name.isChecked = true
            listener?.onSortName(currentDialog)
            currentDialog?.dismiss()
        }



        // Closes without calling the listener, so the stored sort type is left unchanged.
        btnCancel.setOnClickListener {
            currentDialog?.dismiss()
        }

        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }

    /**
     * Process-wide slots shared by all instances. adsDialog holds only the keep-loading overlay.
     * currentDialog holds whichever of the other dialogs was opened last, except the exit dialog,
     * which is never stored.
     */
    companion object {
        private var adsDialog: Dialog? = null
        private var currentDialog: Dialog? = null
    }
}
