/*
 * Turns a panel of TV remote buttons into key commands for the device held in
 * AppState.connectedDevice. The panel holds info, channel list, home, guide, four colour keys,
 * keyboard, number pad and a page jump. Most buttons don't act directly: they post a
 * ButtonKeyEvent with a numeric code on the EventBus. handleKeyEvent, which onKeyEvent calls for
 * the InfoFragmentListener registered with the parent TvFragment, maps each code to a key Command
 * and, for some codes, an Analytics event. A layout under ViewIds.layoutOther is opened and closed
 * by a pair of show/hide buttons, and it is hidden again whenever a colour key code is handled.
 */
package app.audio

import ids.ViewIds
import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.castsdk.device.ConnectableDevice
import com.castsdk.service.capability.Command
import com.microsoft.appcenter.analytics.Analytics
import com.samsung.smart.remotecontrol.cast.R
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity
import com.valvovia.smartremote.remotecontrol.cast.models.ButtonKeyEvent
import com.valvovia.smartremote.remotecontrol.cast.models.ConnectionDeviceEvent
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper
import listeners.InfoFragmentListener
import viewmodel.BottomSheetViewModel
import viewmodel.BottomSheetViewModelFactory
import effects.ButtonEffects
import org.greenrobot.eventbus.EventBus

class InfoControlFragment : Fragment(), InfoFragmentListener {

    /**
     * Activity-scoped and set by initViewModel during onViewCreated; the keyboard click reads it,
     * so that listener relies on initViewModel having run first.
     */
    lateinit var bottomSheetViewModel: BottomSheetViewModel
    /**
     * Set in onAttach from parentFragment; btnFirstPage also uses it to reach the ViewPager2 in
     * the parent's view.
     */
    lateinit var parentFrag: TvFragment
    private val TAG = " InfoControlFragment"
    /**
     * Null until onViewCreated fetches the system service, so vibrate() does nothing before then
     * because of the safe call.
     */
    private var vibrator: Vibrator? = null

    /**
     * Both casts throw ClassCastException unless the host is a RemoteHomeActivity and the parent
     * is a TvFragment. Registration happens here, before any view exists, so the colour-key
     * branches use view?. and skip hiding layoutOther if the parent calls onKeyEvent while there
     * is no view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val act = context as RemoteHomeActivity
        parentFrag = parentFragment as TvFragment
        parentFrag.setInfoFragmentListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_info_conrol, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UiUtils.logDebug(TAG, "onViewCreated: ")

        var dialogManager = DialogHelper(requireActivity())
        // This must run here rather than earlier, because initViewModel observes with
        // viewLifecycleOwner, and that owner is only available while a view exists.
        initViewModel()

        vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        dialogManager = DialogHelper(requireActivity())

        // Button key codes are posted through the EventBus and come back in handleKeyEvent
        requireView().findViewById<ImageView>(ViewIds.btnInfo)
            ?.setOnClickListener { postButtonKeyEvent(29) }
        requireView().findViewById<ImageView>(ViewIds.btnChList)
            ?.setOnClickListener { postButtonKeyEvent(24) }
        requireView().findViewById<ImageView>(ViewIds.btnHome)
            ?.setOnClickListener { postButtonKeyEvent(10) }
        requireView().findViewById<ImageView>(ViewIds.btnGuide)
            ?.setOnClickListener { postButtonKeyEvent(12) }
        // Swaps the show button for the hide button, gives a 50 ms vibration, logs an event and
        // makes layoutOther visible.
        requireView().findViewById<ImageView>(ViewIds.btnOtherShow).setOnClickListener {
            requireView().findViewById<ImageView>(ViewIds.btnOtherShow).visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.btnOtherHide).visibility = View.VISIBLE
            vibrate()
            // The event name is the app name with spaces turned into underscores, then a colon,
            // then the label string. For example, an app name "Tv Remote" and a label "Other" give
            // "Tv_Remote:Other". Every Analytics call in this class builds its name this way.
            Analytics.trackEvent(
                getString(R.string.app_name).replace(
                    " ",
                    "_"
                ) + ":" + resources.getString(R.string.str_other_clicked)
            )
            showOtherLayout()
        }
        // Reverses the swap without vibrating, and logs the same str_other_clicked label as the
        // show button, so both directions count under one event name.
        requireView().findViewById<ImageView>(ViewIds.btnOtherHide).setOnClickListener {
            requireView().findViewById<ImageView>(ViewIds.btnOtherShow).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.btnOtherHide).visibility = View.GONE
            Analytics.trackEvent(
                getString(R.string.app_name).replace(
                    " ",
                    "_"
                ) + ":" + resources.getString(R.string.str_other_clicked)
            )
            requireView().findViewById<LinearLayout>(ViewIds.layoutOther)
                ?.setVisibility(View.GONE)
        }
        // Sets keyboard visibility to true in the activity-shared view model; this fragment never
        // sets it back to false.
        requireView().findViewById<ImageView>(ViewIds.btnKeyboard)?.setOnClickListener {
            Analytics.trackEvent(
                getString(R.string.app_name).replace(
                    " ",
                    "_"
                ) + ":" + resources.getString(R.string.str_keyboard_clicked)
            )
            bottomSheetViewModel.setKeyboardVisible(true)
        }
        // The number keys open in RemoteHomeActivity's keypad sheet, asked for on the EventBus.
        requireView().findViewById<ImageView>(R.id.btnNumPad)
            ?.setOnClickListener { EventBus.getDefault().post(ConnectionDeviceEvent(null, false).apply { isOpenDpad = true }) }
        // The colour keys post codes 25 (red), 28 (yellow), 27 (blue) and 26 (green).
        // handleKeyEvent turns these into KEY_RED, KEY_YELLOW, KEY_CYAN and KEY_GREEN.
        requireView().findViewById<ImageView>(ViewIds.btnRed)
            ?.setOnClickListener { postButtonKeyEvent(25) }
        requireView().findViewById<ImageView>(ViewIds.btnYellow)
            ?.setOnClickListener { postButtonKeyEvent(28) }
        requireView().findViewById<ImageView>(ViewIds.btnBlue)
            ?.setOnClickListener { postButtonKeyEvent(27) }
        requireView().findViewById<ImageView>(ViewIds.btnGreen)
            ?.setOnClickListener { postButtonKeyEvent(26) }

        // Only the info and channel-list buttons get the press effect.
        ButtonEffects.applyPressEffect(requireView().findViewById<ImageView>(ViewIds.btnInfo))
        ButtonEffects.applyPressEffect(requireView().findViewById<ImageView>(ViewIds.btnChList))

        // Jumps the parent's ViewPager2 to page 0 with a smooth scroll.
        requireView().findViewById<TextView>(ViewIds.btnFirstPage)?.setOnClickListener {
            parentFrag.requireView()
                .findViewById<ViewPager2>(ViewIds.viewPager)
                .setCurrentItem(0, true)
        }
    }

    private fun vibrate() {
        vibrator?.vibrate(50)
    }

    /**
     * Entry point for the parent TvFragment, which holds this fragment as its listener after
     * onAttach; it only forwards the code to handleKeyEvent.
     */
    override fun onKeyEvent(keyCode: Int) {
        handleKeyEvent(keyCode)
    }

    fun initViewModel() {
        val factory: BottomSheetViewModelFactory = BottomSheetViewModelFactory()
        bottomSheetViewModel =
            ViewModelProviders.of(requireActivity(), factory).get(BottomSheetViewModel::class.java)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and a
        // new one is added each time onViewCreated runs again.
        bottomSheetViewModel.getConnectedDevice()
            .observe(viewLifecycleOwner, Observer { device: ConnectableDevice ->
                onDeviceConnectableChanged(
                    device
                )
            })
    }

    private fun onDeviceConnectableChanged(device: ConnectableDevice){
        var isConnected: Boolean = AppState.connectedDevice?.isConnectable ?: false
    }

    /**
     * Codes with no branch are ignored. Each branch sends its key only when a device is connected
     * and has key control; without one, nothing reaches the TV. The home, info, guide and
     * channel-list branches still log their Analytics event first.
     */
    fun handleKeyEvent(keyCode: Int) {
        when (keyCode) {
            // home
            10 -> {
                UiUtils.logDebug(TAG, "onKeyEvents..btnNetflix.... ")
                Analytics.trackEvent(
                    getString(R.string.app_name).replace(
                        " ",
                        "_"
                    ) + ":" + resources.getString(R.string.str_home_clicked)
                )
                sendHomeKey()
            }

            // red
            25 -> {
                // The colour branches log no Analytics event. They hide layoutOther even when no
                // key was sent, and view?. stops this from failing when the fragment currently has
                // no view.
                UiUtils.logDebug(TAG, "onKeyEvents..btnRed.... ")
                if (AppState.connectedDevice != null && AppState.connectedDevice!!.getKeyControl() != null) {
                    AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_RED)
                }
                view?.findViewById<LinearLayout>(ViewIds.layoutOther)
                    ?.setVisibility(View.GONE)
            }

            // yellow
            28 -> {
                UiUtils.logDebug(TAG, "onKeyEvents..btnYellow.... ")
                if (AppState.connectedDevice != null && AppState.connectedDevice!!.getKeyControl() != null) {
                    AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_YELLOW)
                }
                view?.findViewById<LinearLayout>(ViewIds.layoutOther)
                    ?.setVisibility(View.GONE)
            }

            // green
            26 -> {
                UiUtils.logDebug(TAG, "onKeyEvents..btnGreen.... ")
                if (AppState.connectedDevice != null && AppState.connectedDevice!!.getKeyControl() != null) {
                    AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_GREEN)
                }
                view?.findViewById<LinearLayout>(ViewIds.layoutOther)
                    ?.setVisibility(View.GONE)
            }

            // blue
            27 -> {
                UiUtils.logDebug(TAG, "onKeyEvents..btnBlue.... ")
                if (AppState.connectedDevice != null && AppState.connectedDevice!!.getKeyControl() != null) {
                    AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_CYAN)
                }
                view?.findViewById<LinearLayout>(ViewIds.layoutOther)
                    ?.setVisibility(View.GONE)
            }

            // info
            29 -> {
                UiUtils.logDebug(TAG, "onKeyEvents..btnNetflix.... ")
                Analytics.trackEvent(
                    getString(R.string.app_name).replace(
                        " ",
                        "_"
                    ) + ":" + resources.getString(R.string.str_info_clicked)
                )
                sendInfoKey()
            }

            // guide
            12 -> {
                UiUtils.logDebug(TAG, "onKeyEvents..btnNetflix.... ")
                Analytics.trackEvent(
                    getString(R.string.app_name).replace(
                        " ",
                        "_"
                    ) + ":" + resources.getString(R.string.str_guide_clicked)
                )
                sendGuideKey()
            }

            // channel list
            24 -> {
                UiUtils.logDebug(AppConstants.getTag(), "onKeyEvents..btnChList... ")
                Analytics.trackEvent(
                    getString(R.string.app_name).replace(
                        " ",
                        "_"
                    ) + ":" + resources.getString(R.string.str_cha_list_clicked)
                )
                sendChannelListKey()
            }
        }
    }

    /**
     * Posts on the default EventBus; this method does not call handleKeyEvent itself.
     */
    fun postButtonKeyEvent(keyCode: Int) {
        EventBus.getDefault().post(ButtonKeyEvent(keyCode))
    }

    /**
     * The four send helpers share one guard: a null device or null key control skips sending, with
     * no error or feedback.
     */
    private fun sendInfoKey() {
        if (AppState.connectedDevice != null && AppState
                .connectedDevice!!.getKeyControl() != null
        ) {
            AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_INFO)
        }
    }

    private fun sendHomeKey() {
        if (AppState.connectedDevice != null && AppState
                .connectedDevice!!.getKeyControl() != null
        ) {
            AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_HOME)
        }
    }

    private fun sendGuideKey() {
        if (AppState.connectedDevice != null && AppState
                .connectedDevice!!.getKeyControl() != null
        ) {
            AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_GUIDE)
        }
    }

    private fun sendChannelListKey() {
        if (AppState.connectedDevice != null && AppState
                .connectedDevice!!.getKeyControl() != null
        ) {
            AppState.connectedDevice!!.getKeyControl().sendKeyCode(Command.KEY_CHANNEL_LIST)
        }
    }

    /**
     * Counterpart of the hide path: the hide listener and every colour key code set this layout
     * back to GONE.
     */
    private fun showOtherLayout() {
        val otherLayout = requireView().findViewById<LinearLayout>(ViewIds.layoutOther)
        otherLayout?.setVisibility(View.VISIBLE)
    }
}
