/*
 * Holds the media and volume remote screen. Each button click posts a ButtonKeyEvent carrying a
 * key code through EventBus. Key codes that reach onControlKey go through handleAction, which logs
 * an analytics event and sends the matching key to AppState.connectedDevice. A view model scoped
 * to the host activity reports device and connection changes, and each change re-reads the mute
 * state and the volume from the device into the mute icon and the volume text. A native ad is
 * loaded 1.5 seconds after the view is created and again after each resume, with a shimmer
 * placeholder shown while it loads.
 */
package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.Command;
import com.castsdk.service.capability.VolumeControl;
import com.castsdk.service.command.ServiceCommandError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.models.ButtonKeyEvent;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import templates.NativeTemplateStyle;
import effects.ButtonEffects;
import listeners.ControlKeyListener;
import ids.ViewIds;
import viewmodel.BottomSheetViewModel;
import viewmodel.BottomSheetViewModelFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class ControlsFragment extends Fragment implements ControlKeyListener {


    /**
     * Set in onAttach by casting the host context, so the host must be a RemoteHomeActivity.
     */
    public RemoteHomeActivity dashBoardActivity;
    /**
     * Assigned only by initViewModel. Before that, the getter throws.
     */
    public BottomSheetViewModel bottomSheetViewModel;

    /**
     * Returned by getTagName and Companion.getTag. MuteCallback uses it as its log tag.
     */
    private static String tagName="ControlsFragment";
    public static final Companion Companion=new Companion(null);
    /**
     * Maps a view id to the view found in the current layout. onDestroyView empties it so views
     * from a destroyed layout are not reused.
     */
    public Map<Integer,View> cachedViews=new LinkedHashMap<>();




    /**
     * Throws Kotlin's UninitializedPropertyAccessException when initViewModel has not run yet. The
     * trailing return is never reached.
     */
    public final BottomSheetViewModel getBottomSheetViewModel() {
        BottomSheetViewModel bottomSheetViewModel=this.bottomSheetViewModel;
        if(bottomSheetViewModel!=null)
            return bottomSheetViewModel;
        Intrinsics.throwUninitializedPropertyAccessException("bottomSheetViewModel");
        return null;
    }
    /**
     * Throws when called before onAttach has stored the host activity.
     */
    public final RemoteHomeActivity getDashBoardActivity() {

        RemoteHomeActivity dashBoardActivity = this.dashBoardActivity;


        if(dashBoardActivity!=null)
            return dashBoardActivity;
        Intrinsics.throwUninitializedPropertyAccessException("dashBoardActivity");
        return null;
    }

    public final void setDashBoardActivity(RemoteHomeActivity remoteHomeActivity)
    {
        dashBoardActivity=remoteHomeActivity;
    }
    /**
     * Dispatches a key code from 14 to 21 to one device action and first tracks an analytics event
     * for it. The event name is the app name with its spaces turned into underscores, then ":",
     * then the action label, so an app name "A B" gives "A_B:" followed by the label. Any other
     * code is ignored.
     */
    public final void handleAction(int keyCode) {
        switch (keyCode) {
            case 14:
                String string = getString(R.string.app_name);
                Analytics.trackEvent(string.replace(" ", "_") + ":" + getResources().getString(R.string.str_media_play_clicked));
                play();
                return;
            case 15:
                String string1 = getString(R.string.app_name);
                Analytics.trackEvent(string1.replace(" ", "_") + ":" + getResources().getString(R.string.str_media_pause_clicked));
                pausePlayback();
                return;
            case 16:
                String string2 = getString(R.string.app_name);
                Analytics.trackEvent(string2.replace(" ", "_") + ":" + getResources().getString(R.string.str_media_stop_clicked));
                stop();
                return;
            // The btnNext button posts 17, so its click is logged with the rewind label and sends
            // KEY_FAST_FORWARD through fastForward().
            case 17:
                String string3 = getString(R.string.app_name);
                Analytics.trackEvent(string3.replace(" ", "_") + ":" + getResources().getString(R.string.str_media_rewind_clicked));
                fastForward();
                return;
            // The btnPrev button posts 18, so its click is logged with the fast-forward label and
            // sends KEY_REWIND through rewind().
            case 18:
                String string4 = getString(R.string.app_name);
                Analytics.trackEvent(string4.replace(" ", "_") + ":" + getResources().getString(R.string.str_media_fast_forward_clicked));
                rewind();
                return;
            case 19:
                String string5 = getString(R.string.app_name);
                Analytics.trackEvent(string5.replace(" ", "_") + ":" + getResources().getString(R.string.str_volume_plus_clicked));
                volumeUp();
                return;
            case 20:
                String string6 = getString(R.string.app_name);
                Analytics.trackEvent(string6.replace(" ", "_") + ":" + getResources().getString(R.string.str_volume_minus_clicked));
                volumeDown();
                return;
            // Code 21 does not send a key directly. It asks the device for its mute state, and
            // MuteCallback, in toggle mode, then sends KEY_MUTE. Nothing is sent when the device
            // lacks the "VolumeControl.Mute.Get" capability.
            case 21:
                String string7 = getString(R.string.app_name);
                Analytics.trackEvent(string7.replace(" ", "_") + ":" + getResources().getString(R.string.str_volume_mute_clicked));
                refreshMuteState(true);
                return;
            default:
                return;
        }
    }
    public final void setBottomSheetViewModel(BottomSheetViewModel bottomSheetViewModel) {
        this.bottomSheetViewModel = bottomSheetViewModel;
    }




    /**
     * Must run after the view exists, because getViewLifecycleOwner throws before that. The
     * provider is keyed to the activity, so fragments of the same activity get one shared
     * BottomSheetViewModel instance. Observers bound to the view lifecycle stop at onDestroyView
     * and are added anew on the next onViewCreated.
     */
    public final void initViewModel() {
        ViewModel viewModel = ViewModelProviders.of(getDashBoardActivity(), new BottomSheetViewModelFactory()).get(BottomSheetViewModel.class);

        setBottomSheetViewModel((BottomSheetViewModel) viewModel);
        // The device passed in is not used. onDeviceUpdate reads AppState.connectedDevice instead.
        getBottomSheetViewModel().getConnectedDevice().observe(getViewLifecycleOwner(), device -> onDeviceUpdate(this, device));


        // The Boolean is not used. Each emission refreshes mute state and volume.
        getBottomSheetViewModel().getConnectionLiveData().observe(getViewLifecycleOwner(), connected -> onConnectionChanged(this, connected));


    }
  /**
   * With toggle false, the callback only redraws the mute icon. With toggle true, it sends the
   * mute key. Does nothing when no device is connected or it cannot report its mute state.
   */
  private final void refreshMuteState(final boolean toggle) {
        if (AppState.connectedDevice != null && AppState.connectedDevice.hasCapability("VolumeControl.Mute.Get")) {
            AppState.connectedDevice.getVolumeControl().getMute(new MuteCallback(toggle, this));
        }
    }

    private final void play() {
        // Each key sender below uses the same guard: without a connected device that offers key
        // control, the press is dropped silently.
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_PLAY);
        }
    }
    private final void pausePlayback() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_PAUSE);
        }
    }

    private final void fastForward() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_FAST_FORWARD);
        }
    }

    private final void rewind() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_REWIND);
        }
    }

    private final void stop() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_STOP);
        }
    }

    private final void volumeUp() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_VOLUME_UP);
        }
    }

    private final void volumeDown() {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_VOLUME_DOWN);
        }
    }

    /**
     * Reached only through setMuted from MuteCallback. It sends KEY_MUTE when a device with key
     * control is present.
     */
    private final void mute(boolean muted) {
        if (!(AppState.connectedDevice == null || AppState.connectedDevice.getKeyControl() == null)) {
            AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_MUTE);
        }
    }

    /**
     * Button clicks end here rather than calling handleAction. They reach handleAction only if the
     * event comes back in through onControlKey.
     */
    public final void postKeyEvent(int keyCode) {
        EventBus.getDefault().post(new ButtonKeyEvent(keyCode));
    }

    @Override


    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a RemoteHomeActivity makes this cast throw ClassCastException.
        setDashBoardActivity((RemoteHomeActivity) context);
        // Registers this fragment with the activity so that onControlKey calls arrive here.
        getDashBoardActivity().setControlKeyListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_control, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cache here keeps findCachedView from returning views of the destroyed
        // layout after the fragment builds a new view.
        clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display, onViewCreated and onResume both run, so two delayed ad loads are
        // posted.
        scheduleAdLoad();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initViewModel runs first because it needs the view lifecycle owner, which exists from
        // this callback on.
        initViewModel();
        scheduleAdLoad();

        new DialogHelper(getDashBoardActivity());
        // Each listener only posts a key code: plus 19, mute 21, minus 20, stop 16, play 14, pause
        // 15, btnPrev 18, btnNext 17. Missing buttons are skipped.
        ImageView imageView = (ImageView) findCachedView(ViewIds.btnVolPlus1);
        if (imageView != null) {
            imageView.setOnClickListener(v -> onVolumePlusClick(this, v));
        }
        ImageView imageView2 = (ImageView) findCachedView(ViewIds.btnVolMute1);
        if (imageView2 != null) {
            imageView2.setOnClickListener(v -> onMuteClick(this, v));
        }
        ImageView imageView3 = (ImageView) findCachedView(ViewIds.btnVolMinus1);
        if (imageView3 != null) {
            imageView3.setOnClickListener(v -> onVolumeMinusClick(this, v));
        }
        ImageView imageView4 = (ImageView) findCachedView(ViewIds.btnStop);
        if (imageView4 != null) {
            imageView4.setOnClickListener(v -> onStopClick(this, v));
        }
        ImageView imageView5 = (ImageView) findCachedView(ViewIds.btnPlay);
        if (imageView5 != null) {
            imageView5.setOnClickListener(v -> onPlayClick(this, v));
        }
        ImageView imageView6 = (ImageView) findCachedView(ViewIds.btnPause);
        if (imageView6 != null) {
            imageView6.setOnClickListener(v -> onPauseClick(this, v));
        }
        ImageView imageView7 = (ImageView) findCachedView(ViewIds.btnPrev);
        if (imageView7 != null) {
            imageView7.setOnClickListener(v -> onFastForwardClick(this, v));
        }
        ImageView imageView8 = (ImageView) findCachedView(ViewIds.btnNext);
        if (imageView8 != null) {
            imageView8.setOnClickListener(v -> onRewindClick(this, v));
        }
        // The same eight buttons are looked up again, and these hits come from the cache filled
        // just above.
        ImageView imageView9 = (ImageView) findCachedView(ViewIds.btnVolPlus1);
        ButtonEffects.applyPressEffect(imageView9);
        ImageView imageView10 = (ImageView) findCachedView(ViewIds.btnVolMute1);
        ButtonEffects.applyPressEffect(imageView10);

        ImageView imageView11 = (ImageView) findCachedView(ViewIds.btnVolMinus1);
        ButtonEffects.applyPressEffect(imageView11);
        ImageView imageView12 = (ImageView) findCachedView(ViewIds.btnStop);
        ButtonEffects.applyPressEffect(imageView12);
        ImageView imageView13 = (ImageView) findCachedView(ViewIds.btnPlay);
        ButtonEffects.applyPressEffect(imageView13);
        ImageView imageView14 = (ImageView) findCachedView(ViewIds.btnPause);
        ButtonEffects.applyPressEffect(imageView14);
        ImageView imageView15 = (ImageView) findCachedView(ViewIds.btnPrev);
        ButtonEffects.applyPressEffect(imageView15);
        ImageView imageView16 = (ImageView) findCachedView(ViewIds.btnNext);
        ButtonEffects.applyPressEffect(imageView16);
        // The first reading of mute state and volume happens only on Wi-Fi with a connected
        // device. Later updates come from the view model observers.
        if (UiUtils.isWifiConnected(getDashBoardActivity())) {
            if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                refreshMuteState(false);
                if (AppState.connectedDevice != null && AppState.connectedDevice.hasCapability("VolumeControl.Get")) {
                    AppState.connectedDevice.getVolumeControl().getVolume(new VolumeControl.VolumeListener() {







                        @Override
                        public void onSuccess(Float f) {
                            // The cast drops the fraction, so 12.7 shows as 12. A null volume
                            // leaves num null and the text reads "null".
                            Integer num=f==null?null:Integer.valueOf((int)f.floatValue());

                            TextView textView = (TextView) findCachedView(ViewIds.volumeText);
                            if (textView != null) {
                                textView.setText(String.valueOf(num));
                            }
                        }

                        @Override
                        public void onError(ServiceCommandError serviceCommandError) {
                        }
                    });
                }
            }
        }
    }
    private static final void onVolumePlusClick(ControlsFragment controlsFragment,View view)
    {

        controlsFragment.postKeyEvent(19);
    }

    /**
     * Static, so it is handed the fragment explicitly. It skips the load once the fragment has no
     * activity, which can happen after the 1.5 second delay. Both callbacks hide the shimmer, and
     * only success shows the ad template.
     */
    private static final void loadAd(ControlsFragment controlsFragment, final TemplateView templateView) {
        FragmentActivity activity = controlsFragment.getActivity();
        if (activity != null) {
            AdsHelper.controller.loadNative(activity, new AdsHelper.AdsController.AdLoadCallback() {

            @Override
                public void onAdFailed() {
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) controlsFragment.findCachedView(ViewIds.shimmerLayout);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    if (templateView != null) {
                        templateView.setVisibility(View.VISIBLE);
                    }
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) controlsFragment.findCachedView(ViewIds.shimmerLayout);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                    new NativeTemplateStyle.Builder().build();
                    if (templateView != null) {
                        // Throws NullPointerException on a null ad before the template receives
                        // it.
                        Objects.requireNonNull(nativeAd);
                        templateView.setNativeAd(nativeAd);
                    }
                }
            });
        }
    }
    private static final void onMuteClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(21);

    }
    private static final void onVolumeMinusClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(20);
          }
    private static final void onStopClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(16);
    }
    /**
     * Shows the shimmer and hides the template as INVISIBLE, which keeps its space, then loads the
     * ad 1500 ms later. The template is found with findViewById on the root rather than through
     * the cache.
     */
    private final void scheduleAdLoad() {

        View view = getView();
        TemplateView templateView = null;
        if (view != null) {
            templateView = (TemplateView) view.findViewById(R.id.myTemplateControl);
        }

        ((ShimmerFrameLayout) findCachedView(ViewIds.shimmerLayout)).setVisibility(View.VISIBLE);

        if (templateView != null) {
            templateView.setVisibility(View.INVISIBLE);
        }

        final TemplateView adView = templateView;
        // The Handler is bound to the looper of the calling thread, which is the main thread in
        // these lifecycle callbacks, so loadAd runs on the UI thread. The post is not cancelled if
        // the view goes away first.
        new Handler().postDelayed(() -> loadAd(ControlsFragment.this,adView), 1500);
    }
    private static final void onPlayClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(14);
    }
    private static final void onPauseClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(15);
    }
    private static final void onFastForwardClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(18);
    }
    private static final void onRewindClick(ControlsFragment controlsFragment,View view)
    {
        controlsFragment.postKeyEvent(17);
    }


    /**
     * Gives MuteCallback, which sits outside this class, access to the private mute method.
     */
    public static final void setMuted(ControlsFragment controlsFragment, boolean muted) {
        controlsFragment.mute(muted);
    }
    public static final String getTagName() {
        return tagName;
    }


    public void clearViews() {
        this.cachedViews.clear();
    }

    // Looks up a view of the current layout by id and caches it until the view is destroyed.
    public View findCachedView(int i) {
        // A hit returns the cached view without checking that it still belongs to the current
        // root.
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            // Before onCreateView returns, or after the view is destroyed, the lookup yields null
            // and nothing is cached.
            if (rootView == null) {
                view = null;
            } else {
                view = rootView.findViewById(i);
                // Only found views are stored. A missing id is looked up again on every call.
                if (view != null) {
                    map.put(Integer.valueOf(i), view);
                }
            }
        }
        return view;
    }

    /**
     * Static holder whose getTag returns "ControlsFragment" via getTagName.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String getTag() {
            return ControlsFragment.getTagName();
        }
    }






    /**
     * Runs for every emission of the connection LiveData. It re-reads mute state and, if the
     * device can report volume, writes the truncated volume into the volume text.
     */
    private static final void onConnectionChanged(ControlsFragment controlsFragment,Boolean bool) {
        controlsFragment.refreshMuteState(false);

        if (AppState.connectedDevice != null && AppState.connectedDevice.hasCapability("VolumeControl.Get")) {
            AppState.connectedDevice.getVolumeControl().getVolume(new VolumeControl.VolumeListener() {

                @Override
                public void onSuccess(Float f) {
                    Integer i;
                    if (f == null) {
                        i = null;
                    } else {
                        i = Integer.valueOf((int) f.floatValue());
                    }
                    // For a volume of 0, the text is set to "0" and then set to "0" again below.
                    // Any other value, or null, is written only by the later setText.
                    if (i != null && i.intValue() == 0) {
                        TextView textView = (TextView) controlsFragment.findCachedView(ViewIds.volumeText);
                        if (textView != null) {
                            textView.setText("0");
                        }
                    }
                    TextView textView2 = (TextView) controlsFragment.findCachedView(ViewIds.volumeText);
                    if (textView2 != null) {
                        textView2.setText(String.valueOf(i));
                    }
                }

                @Override
                public void onError(ServiceCommandError serviceCommandError) {
                }
            });
        }
    }

    /**
     * Like onConnectionChanged, but only while Wi-Fi is connected. Without Wi-Fi, a device change
     * leaves the icon and the volume text as they were.
     */
    private static final void onDeviceUpdate(ControlsFragment controlsFragment,ConnectableDevice it) {

        if (UiUtils.isWifiConnected(controlsFragment.getDashBoardActivity())) {
            controlsFragment.refreshMuteState(false);

            if (AppState.connectedDevice != null && AppState.connectedDevice.hasCapability("VolumeControl.Get")) {
                AppState.connectedDevice.getVolumeControl().getVolume(new VolumeControl.VolumeListener() {


                    @Override
                    public void onSuccess(Float f) {
                        Integer i;
                        if (f == null) {
                            i = null;
                        } else {
                            i = Integer.valueOf((int) f.floatValue());
                        }
                        if (i != null && i.intValue() == 0) {
                            TextView textView = (TextView) controlsFragment.findCachedView(ViewIds.volumeText);
                            if (textView != null) {
                                textView.setText("0");
                            }
                        }
                        TextView textView2 = (TextView) controlsFragment.findCachedView(ViewIds.volumeText);
                        if (textView2 != null) {
                            textView2.setText(String.valueOf(i));
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError serviceCommandError) {
                    }
                });
            }
        }
    }


    @Override
    public void onControlKey(int keyCode) {
        handleAction(keyCode);
    }
}
