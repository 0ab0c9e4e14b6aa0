/*
 * Turns swipes and taps on an image into directional and enter key presses for the connected cast
 * device, and also fills a native ad slot. onViewCreated gets the activity-scoped
 * BottomSheetViewModel, starts the ad placeholder and installs a SwipeTouchListener. Its callbacks
 * go through the static press helpers to the matching send key method. Each send key method reads
 * the shared AppState.connectedDevice: when it is connected, one key code goes through its key
 * control; otherwise a connection dialog appears, and its search action opens the activity's
 * device picker. Ad loads are posted with a 1.5-second delay on a main-thread handler and
 * cancelled in onDestroyView.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.Command;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.act.RemoteHomeActivity;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import templates.NativeTemplateStyle;
import listener.SwipeTouchListener;
import ids.ViewIds;
import viewmodel.BottomSheetViewModel;
import viewmodel.BottomSheetViewModelFactory;

public final class TrackpadFragment extends Fragment {
    /**
     * Set in onAttach; used as the context for ad loading and to open the device dialog from the
     * connection prompt.
     */
    private RemoteHomeActivity remoteHomeActivity;
    /**
     * Comes from an activity-scoped provider, so the fragment shares this instance with anything
     * else in the same activity that asks for it.
     */
    public BottomSheetViewModel bottomSheetViewModel;
    /**
     * Maps view ids to views found in the current hierarchy; emptied in onDestroyView so a later
     * view never receives views from a destroyed layout.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap();
    /**
     * Main-looper handler for the delayed ad load; each queued message is removed when the view is
     * destroyed.
     */
    private final Handler adHandler = new Handler(Looper.getMainLooper());

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Finds both ad views directly through getView rather than through the cache. A missing view
     * or id only skips that visibility change, and the delayed load is still queued.
     */
    private final void showAdPlaceholder() {
        View shimmerView;
        TemplateView templateView;
        View templateParent = getView();
        if (templateParent == null) {
            templateView = null;
        } else {
            templateView = (TemplateView) templateParent.findViewById(R.id.myTemplateTV);
        }
        View rootView = getView();
        if (rootView != null) {
            shimmerView = rootView.findViewById(R.id.shimmerAndroid);
        } else {
            shimmerView = null;
        }
        ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) shimmerView;
        if (shimmerFrameLayout != null) {
            shimmerFrameLayout.setVisibility(View.VISIBLE);
        }
        if (templateView != null) {
            templateView.setVisibility(View.INVISIBLE);
        }
        // Runs on the main thread; onDestroyView drops a load still waiting. The lambda keeps the
        // views found now, not ones looked up when it fires.
        adHandler.postDelayed(() -> loadNativeAd(templateView, shimmerFrameLayout), 1500L);
    }

    public TrackpadFragment() {
    }

    private static void onDeviceChanged(ConnectableDevice connectableDevice) {
        // Device changes need no handling here.
    }

    public final void setBottomSheetViewModel(BottomSheetViewModel bottomSheetViewModel) {
        this.bottomSheetViewModel = bottomSheetViewModel;
    }

    /**
     * Must run after onCreateView, because getViewLifecycleOwner throws IllegalStateException when
     * there is no view. Tying the observer to the view lifecycle removes it when the view is
     * destroyed, so recreating the view does not stack observers.
     */
    public final void initViewModel() {
        BottomSheetViewModelFactory bottomSheetViewModelFactory = new BottomSheetViewModelFactory();
        ViewModel viewModel = ViewModelProviders.of(requireActivity(), bottomSheetViewModelFactory).get(BottomSheetViewModel.class);
        setBottomSheetViewModel((BottomSheetViewModel) viewModel);
        getBottomSheetViewModel().getConnectedDevice().observe(getViewLifecycleOwner(), device -> onDeviceChanged(device));
    }

    public void clearViews() {
        this.cachedViews.clear();
    }

    /**
     * Returns the cached view, or searches the current root and caches only a non-null hit. It
     * gives null with no view or an absent id, and misses are retried on later calls.
     */
    public View findCachedView(int i) {
        View findViewById;
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView != null && (findViewById = rootView.findViewById(i)) != null) {
                map.put(Integer.valueOf(i), findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a RemoteHomeActivity.
        this.remoteHomeActivity = (RemoteHomeActivity) context;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_trackpad, viewGroup, false);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Queued ad loads are cancelled before the cache is cleared, so none of them fires for
        // this view afterwards.
        adHandler.removeCallbacksAndMessages(null);
        clearViews();
    }

    public void onResume() {
        super.onResume();
        // Coming back to the foreground puts the shimmer up again and queues a new load.
        showAdPlaceholder();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs first because it needs the view lifecycle owner that onViewCreated guarantees.
        initViewModel();
        showAdPlaceholder();
        // Without this image in the layout no gestures are wired and the trackpad sends nothing.
        ImageView imageView = (ImageView) findCachedView(ViewIds.trackpadImage);
        if (imageView != null) {
            FragmentActivity activity = requireActivity();
            // Mapping: a tap sends enter, and each swipe sends the key for its direction; each
            // override calls super first.
            imageView.setOnTouchListener(new SwipeTouchListener(activity) {
                @Override
                public void onTap() {
                    super.onTap();
                    TrackpadFragment.pressEnter(TrackpadFragment.this);
                }

                // Double tap and long press only call super, so they send no key.
                @Override
                public void onDoubleTap() {
                    super.onDoubleTap();
                }

                @Override
                public void onLongPress() {
                    super.onLongPress();
                }

                @Override
                public void onSwipeDown() {
                    super.onSwipeDown();
                    TrackpadFragment.pressDown(TrackpadFragment.this);
                }

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    TrackpadFragment.pressLeft(TrackpadFragment.this);
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    TrackpadFragment.pressRight(TrackpadFragment.this);
                }

                @Override
                public void onSwipeUp() {
                    super.onSwipeUp();
                    TrackpadFragment.pressUp(TrackpadFragment.this);
                }
            });
        }
    }

    /**
     * Does nothing if no activity was attached. On success the template is shown, the shimmer
     * is removed, the shown event is recorded, and then the ad is bound. On failure both views
     * become GONE, collapsing the slot.
     */
    private final void loadNativeAd(TemplateView templateView, ShimmerFrameLayout shimmerFrameLayout) {
        RemoteHomeActivity activity = this.remoteHomeActivity;
        if (activity != null) {
            AdsHelper.controller.loadNative(activity, new AdsHelper.AdsController.AdLoadCallback() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    // Each view is checked for null separately, because either one may have been
                    // missing when showAdPlaceholder captured it.
                    if (templateView != null) {
                        templateView.setVisibility(View.VISIBLE);
                    }
                    if (shimmerFrameLayout != null) {
                        shimmerFrameLayout.setVisibility(View.GONE);
                    }
                    new NativeTemplateStyle.Builder().build();
                    if (templateView != null) {
                        templateView.setNativeAd(ad);
                    }
                }

                @Override
                public void onAdFailed() {
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                    if (shimmerFrameLayout != null) {
                        shimmerFrameLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public final RemoteHomeActivity getRemoteHomeActivity() {
        return this.remoteHomeActivity;
    }

    public final BottomSheetViewModel getBottomSheetViewModel() {
        return this.bottomSheetViewModel;
    }

    /**
     * These static wrappers let the anonymous touch listener reach the private send methods; each
     * one forwards a single call.
     */
    public static final void pressUp(TrackpadFragment trackpadFragment) {
        trackpadFragment.sendUpKey();
    }

    public static final void pressLeft(TrackpadFragment trackpadFragment) {
        trackpadFragment.sendLeftKey();
    }

    public static final void pressEnter(TrackpadFragment trackpadFragment) {
        trackpadFragment.sendEnterKey();
    }

    public static final void pressRight(TrackpadFragment trackpadFragment) {
        trackpadFragment.sendRightKey();
    }

    public static final void pressDown(TrackpadFragment trackpadFragment) {
        trackpadFragment.sendDownKey();
    }

    /**
     * Sends the up key when the shared device is connected; otherwise it prompts the user to
     * connect. Each key method below follows this same flow with a different key code.
     */
    private final void sendUpKey() {
        ConnectableDevice device = AppState.connectedDevice;
        // A device that exists but reports itself disconnected takes the dialog branch, the same
        // as no device at all.
        if (device != null && device.isConnected()) {
            // When the device has no key control, nothing is sent and no dialog appears, so the
            // press has no visible effect.
            if (AppState.connectedDevice.getKeyControl() != null) {
                AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_UP);
            }
        } else {
            // The dialog helper comes from a static accessor; when it returns null the press does
            // nothing.
            DialogHelper dialogHelper = RemoteHomeActivity.ConnectionController.getDialogHelper();
            if (dialogHelper != null) {
                // requireActivity throws IllegalStateException if the fragment is detached when
                // the press arrives.
                FragmentActivity activity = requireActivity();
                String message = getResources().getString(R.string.str_remote_connection_issue_msg);
                dialogHelper.showDeviceConnectionDialog(activity, message, new DialogHelper.BottomSheetListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onSearchDevice(Dialog dialog) {
                        // The search action opens the host activity's device picker, and only when
                        // an activity was kept in onAttach.
                        if (TrackpadFragment.this.getRemoteHomeActivity() != null) {
                            RemoteHomeActivity homeActivity = TrackpadFragment.this.getRemoteHomeActivity();
                            if (homeActivity != null) {
                                homeActivity.showDeviceDialog();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Same connect-or-prompt flow as sendUpKey, sending KEY_DOWN on a downward swipe.
     */
    private final void sendDownKey() {
        ConnectableDevice device = AppState.connectedDevice;
        if (device != null && device.isConnected()) {
            if (AppState.connectedDevice.getKeyControl() != null) {
                AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_DOWN);
            }
        } else {
            // When disconnected, the same connection-issue message and search action are offered
            // as for the other keys.
            DialogHelper dialogHelper = RemoteHomeActivity.ConnectionController.getDialogHelper();
            if (dialogHelper != null) {
                FragmentActivity activity = requireActivity();
                String message = getResources().getString(R.string.str_remote_connection_issue_msg);
                dialogHelper.showDeviceConnectionDialog(activity, message, new DialogHelper.BottomSheetListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onSearchDevice(Dialog dialog) {
                        if (TrackpadFragment.this.getRemoteHomeActivity() != null) {
                            RemoteHomeActivity homeActivity = TrackpadFragment.this.getRemoteHomeActivity();
                            if (homeActivity != null) {
                                homeActivity.showDeviceDialog();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Same connect-or-prompt flow, sending KEY_LEFT on a left swipe.
     */
    private final void sendLeftKey() {
        ConnectableDevice device = AppState.connectedDevice;
        if (device != null && device.isConnected()) {
            if (AppState.connectedDevice.getKeyControl() != null) {
                AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_LEFT);
            }
        } else {
            // A null dialog helper again leaves the press with no effect while disconnected.
            DialogHelper dialogHelper = RemoteHomeActivity.ConnectionController.getDialogHelper();
            if (dialogHelper != null) {
                FragmentActivity activity = requireActivity();
                String message = getResources().getString(R.string.str_remote_connection_issue_msg);
                dialogHelper.showDeviceConnectionDialog(activity, message, new DialogHelper.BottomSheetListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onSearchDevice(Dialog dialog) {
                        if (TrackpadFragment.this.getRemoteHomeActivity() != null) {
                            RemoteHomeActivity homeActivity = TrackpadFragment.this.getRemoteHomeActivity();
                            if (homeActivity != null) {
                                homeActivity.showDeviceDialog();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Same connect-or-prompt flow, sending KEY_RIGHT on a right swipe.
     */
    private final void sendRightKey() {
        ConnectableDevice device = AppState.connectedDevice;
        if (device != null && device.isConnected()) {
            if (AppState.connectedDevice.getKeyControl() != null) {
                AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_RIGHT);
            }
        } else {
            // The disconnected branch is identical to the other keys, so the search action can
            // open the picker from any direction press.
            DialogHelper dialogHelper = RemoteHomeActivity.ConnectionController.getDialogHelper();
            if (dialogHelper != null) {
                FragmentActivity activity = requireActivity();
                String message = getResources().getString(R.string.str_remote_connection_issue_msg);
                dialogHelper.showDeviceConnectionDialog(activity, message, new DialogHelper.BottomSheetListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onSearchDevice(Dialog dialog) {
                        if (TrackpadFragment.this.getRemoteHomeActivity() != null) {
                            RemoteHomeActivity homeActivity = TrackpadFragment.this.getRemoteHomeActivity();
                            if (homeActivity != null) {
                                homeActivity.showDeviceDialog();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Same connect-or-prompt flow, sending KEY_ENTER on a single tap.
     */
    private final void sendEnterKey() {
        ConnectableDevice device = AppState.connectedDevice;
        if (device != null && device.isConnected()) {
            if (AppState.connectedDevice.getKeyControl() != null) {
                AppState.connectedDevice.getKeyControl().sendKeyCode(Command.KEY_ENTER);
            }
        } else {
            // A tap while disconnected shows the same prompt, so the user can reach the device
            // picker from the trackpad without swiping.
            DialogHelper dialogHelper = RemoteHomeActivity.ConnectionController.getDialogHelper();
            if (dialogHelper != null) {
                FragmentActivity activity = requireActivity();
                String message = getResources().getString(R.string.str_remote_connection_issue_msg);
                dialogHelper.showDeviceConnectionDialog(activity, message, new DialogHelper.BottomSheetListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onSearchDevice(Dialog dialog) {
                        if (TrackpadFragment.this.getRemoteHomeActivity() != null) {
                            RemoteHomeActivity homeActivity = TrackpadFragment.this.getRemoteHomeActivity();
                            if (homeActivity != null) {
                                homeActivity.showDeviceDialog();
                            }
                        }
                    }
                });
            }
        }
    }
}
