/*
 * Hosts one of four media-browsing fragments, chosen by an intent extra, and acts as their shared
 * toolbar. The fragment reports its title, back, search, loading and play state through the
 * AudioScreenCallback methods, and receives sort, back, play/pause and search-filter actions
 * through the MediaListCallback it registers with setMediaListener. Casting is handled here too:
 * refreshCastState toggles the cast buttons from the static AppState flags, the off button opens a
 * bottom-sheet device list, and the on button offers to disconnect. The sheet and the activity
 * share the static devices list and the static instance, and discovery callbacks from
 * CastDeviceSearchServices feed updateDeviceList, which filters devices and swaps the sheet
 * between its list and empty views.
 */
package com.valvovia.smartremote.remotecontrol.cast.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.microsoft.appcenter.analytics.Analytics;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.ConnectionDeviceEvent;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.service.CastDeviceSearchServices;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.CustomDialogs;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import app.adapter.DeviceListAdapter;

import app.audio.AudioFragment;
import app.audio.DocumentFragment;
import app.audio.ImageFragment;
import app.audio.VideoFragment;

import h5.AudioScreenCallback;
import templates.NativeTemplateStyle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageActivity extends BaseActivity implements AudioScreenCallback {
    public static final String TAG = "StorageActivity";
    /**
     * Set in onCreate to the most recently created activity. The nested sheet fragment reaches the
     * activity's views, context and search binding only through getInstance(), so the sheet must
     * be shown while this is non-null.
     */
    private static StorageActivity instance;
    DialogHelper dialogHelper;
    Context context;
    /**
     * Both values come from the intent extras in onCreate. mediaType must be one of the four cases
     * in showMediaFragment, or onCreate throws.
     */
    String mediaTitle = "";
    String mediaType = "";
    BottomSheetDialogFragment deviceDialog;
    /**
     * Devices shown in the sheet. It is reassigned to whatever the application's getDevices
     * returns in onCreate, in onCreateView and after a disconnect, and it is cleared and appended
     * to by the search code below.
     */
    public static ArrayList<ConnectableDevice> devices = new ArrayList<>();
    /**
     * Every device that onDeviceAdded reports, unfiltered, unlike devices, which keeps only
     * matching entries with distinct IP addresses.
     */
    public static ArrayList<ConnectableDevice> discoveredDevices = new ArrayList<>();
    CastDeviceSearchServices searchService = null;
    /**
     * Becomes true only in onServiceConnected, after the asynchronous bind completes, not when
     * bindService is called. It is reset by unbindSearchService, onServiceDisconnected and
     * onDestroy.
     */
    boolean isServiceBound = false;
    private CustomDialogs castDialogHelper;
    LottieAnimationView animationView;
    /**
     * The adapter, recycler view and empty layout belong to the sheet's layout and are assigned in
     * its onCreateView. They stay null until the sheet is first shown, which is why
     * updateDeviceList null-checks them.
     */
    DeviceListAdapter deviceAdapter;
    RecyclerView recyclerView;
    LinearLayout noDevicesLayout;

    /**
     * Bottom sheet that lists devices. Apart from its refresh button it keeps no state of its own:
     * it writes its views and adapter into the activity instance and reads and clears the shared
     * static devices list.
     */
    public static class DeviceListDialogFragment extends BottomSheetDialogFragment {

        FloatingActionButton refreshButton;

        @Override
        public void onAttach(Context context) {
            // Stores the host as the activity's context, which bindSearchService,
            // unbindSearchService and the adapter then use. The cast assumes the host is a
            // FragmentActivity.
            getInstance().context = (FragmentActivity) context;
            super.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.device_bottom_sheet_dialog, container, false);

            // Reloads the shared list from the application before the emptiness check below
            // decides between showing the list at once and starting a search.
            devices = MyApplication.Companion.getApplicationInstance().getDevices();
            getInstance().recyclerView = view.findViewById(R.id.recyclerView);
            getInstance().noDevicesLayout = view.findViewById(R.id.linearNoDevicesFound);
            getInstance().animationView = view.findViewById(R.id.animationView);
            refreshButton = view.findViewById(R.id.refreshFloatBtn);

            // Refresh stops any running search and clears the list, then shows the loading
            // animation and starts a new search, whether or not the search service (which the
            // home screen also binds, and whose stop takes effect later) still runs.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A one-second spin that only shows the tap was taken; it doesn't wait for the
                    // search.
                    refreshButton.animate().rotationBy(360).setDuration(1000);
                    // Clears devices in every case, but stops the search and unbinds only when the
                    // activity is bound.
                    getInstance().unbindSearchService();
                    getInstance().noDevicesLayout.setVisibility(View.GONE);
                    getInstance().recyclerView.setVisibility(View.VISIBLE);
                    getInstance().animationView.setVisibility(View.VISIBLE);
                    getInstance().animationView.playAnimation();
                    devices.clear();
                    getInstance().bindSearchService();
                    // After 1.5 seconds the animation is hidden in every case. If no device has
                    // arrived by then, the empty layout replaces the list; a device added later
                    // makes updateDeviceList switch back to the list.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (devices.isEmpty()) {
                                getInstance().recyclerView.setVisibility(View.GONE);
                                getInstance().noDevicesLayout.setVisibility(View.VISIBLE);
                            }
                            getInstance().animationView.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            });

            // The adapter is set whatever is known, so the sheet's own search can fill it.
            getInstance().recyclerView.setLayoutManager(new LinearLayoutManager(getInstance().context, RecyclerView.VERTICAL, false));

            // The adapter gets the shared devices list and the view type kept in
            // AppState.bottomSheetViewType.
            getInstance().deviceAdapter = new DeviceListAdapter(getInstance().context, devices, AppState.bottomSheetViewType);
            getInstance().recyclerView.setAdapter(getInstance().deviceAdapter);
            getInstance().deviceAdapter.setOnDeviceClickListener(new DeviceListAdapter.OnDeviceClickListener() {
                @Override
                public void onDeviceClick(ConnectableDevice device, int position) {
                    // The event carries the chosen device with a true flag; this activity's
                    // subscriber refreshes the cast buttons only if that device already reports
                    // itself connected. The sheet closes right after posting.
                    EventBus.getDefault().post(new ConnectionDeviceEvent(device, true));
                    dismiss();
                }
            });

            // If devices are already known, they are listed at once with no new search. Otherwise
            // a search starts, whether or not the service already runs (the home screen's search
            // keeps it running); bindSearchService binds only once.
            if (devices != null && !devices.isEmpty()) {

                // Known devices are shown at once with the loading animation hidden, so no search
                // runs in this case.
                getInstance().noDevicesLayout.setVisibility(View.GONE);
                getInstance().recyclerView.setVisibility(View.VISIBLE);
                getInstance().animationView.setVisibility(View.GONE);
            } else {
                // Clears the list so only devices from this search appear before the 1.5-second
                // check below.
                devices.clear();
                getInstance().bindSearchService();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (devices.isEmpty()) {
                            getInstance().recyclerView.setVisibility(View.GONE);
                            getInstance().noDevicesLayout.setVisibility(View.VISIBLE);
                        }
                        getInstance().animationView.setVisibility(View.GONE);
                    }
                }, 1500);
            }

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Implemented by the hosted fragment, which registers itself with setMediaListener; the
     * activity forwards toolbar actions through it.
     */
    public interface MediaListCallback {
        void showMediaList(ArrayList<MediaModel> media);

        void onPrimaryAction();
        void sortMedia();
        void handleBack();
        void onSecondaryAction();
    }

    /**
     * Null until the fragment registers; every caller checks it, so actions taken before that are
     * dropped.
     */
    MediaListCallback mediaListener;
    private TemplateView nativeAdView;

    /**
     * Does nothing before onCreate creates castDialogHelper. On yes it disconnects the device if
     * it is still connected, refreshes the buttons, reloads devices from the application, clears
     * the casting flag and selected media, and then shows an interstitial whose completion does
     * nothing.
     */
    private void showCastDialog() {
        if (castDialogHelper != null) {
            castDialogHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onNo(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onYes(Dialog dialog) {
                    if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                        AppState.connectedDevice.disconnect();
                    }
                    refreshCastState();

                    devices = MyApplication.Companion.getApplicationInstance().getDevices();
                    AppState.castingActive = false;
                    AppState.selectedMedia = null;

                    dialog.dismiss();

                    AdsHelper.controller.showInterstitial(StorageActivity.this, true, () -> {

                    });
                }

            });
        }
    }

    /**
     * Only onDeviceAdded changes state; the update, remove and failure callbacks just log, so a
     * removed device stays in both lists.
     */
    DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            // The device is recorded in discoveredDevices before filtering, so updateDeviceList
            // always finds that list non-empty when called from here.
            discoveredDevices.add(device);
            updateDeviceList(device);
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            UiUtils.logDebug(TAG, "onDeviceUpdated:" + device.toString());

        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            UiUtils.logDebug(TAG, "onDeviceRemoved:" + device.toString());
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            UiUtils.logDebug(TAG, "onDiscoveryFailed: " + error.getMessage());

        }
    };

    /**
     * A device is kept only if it is non-null, lists at least one connected service name, and has
     * a friendly name containing "samsung" or "Samsung". The check is case-sensitive, so "Samsung
     * TV" passes while "SAMSUNG TV" does not. It is then added unless devices already holds one
     * with the same IP address.
     */
    private void updateDeviceList(ConnectableDevice device) {

        if(device!=null) {
           if(!TextUtils.isEmpty(device.getConnectedServiceNames()))
           {
               if (device.getFriendlyName().contains("samsung") || device.getFriendlyName().contains("Samsung")){
                   if(!discoveredDevices.isEmpty()){
                       if(!devices.isEmpty()){
                           // The device is added only when no listed entry has its IP address.
                           if(devices.stream().noneMatch(tempDevice -> tempDevice.getIpAddress().toString().equals(device.getIpAddress().toString()))) {
                               Log.e(TAG, "updateTVList: ${device.ipAddress}");
                               devices.add(device);
                           }
                       } else {
                           Log.e(TAG, "updateTVList device empty...");
                           devices.add(device);
                       }
                   }else {
                       Log.e(TAG, "updateTVList device temp empty...");
                       devices.add(device);
                   }
               }
           }
        }

        // Runs even when the device was rejected. With an adapter and a non-empty list, the list
        // is shown and the adapter gets it; otherwise the empty layout is shown, which also covers
        // the case where no sheet has been created yet.
        if (deviceAdapter != null && !devices.isEmpty()){
            if(recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if(noDevicesLayout != null) {
                noDevicesLayout.setVisibility(View.GONE);
            }
            deviceAdapter.setDevices(devices);
        } else {
            if(recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if(noDevicesLayout != null) {
                noDevicesLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Connects the bound search service to discoveryListener. Because bindService is called with
     * flags 0, this connects only once the service is running, which bindSearchService ensures by
     * starting it first.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UiUtils.logDebug("castnet12345_onServiceConnected","onServiceConnected");
            CastDeviceSearchServices.LocalBinder binder = (CastDeviceSearchServices.LocalBinder) service;
            searchService = binder.getService();
            // Clears the list so it is refilled only from this search's callbacks.
            if (!devices.isEmpty())
                devices.clear();
            // The listener is set before startSearch so devices found right away still reach
            // updateDeviceList.
            searchService.setListener(discoveryListener);
            searchService.startSearch();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost, not after unbindService, so the flag
            // is also reset in the unbind paths.
            isServiceBound = false;
            searchService = null;
        }
    };

    /**
     * Returns null until the first onCreate; the sheet fragment depends on it being set.
     */
    public static synchronized StorageActivity getInstance() {
        return instance;
    }

    /**
     * fragment must be "Images", "Videos", "Documents" or "Audios" for showMediaFragment to accept
     * it. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance in the task.
     */
    public static Intent createIntent(Context mContext, String title, String fragment) {
        Intent intent = new Intent(mContext, StorageActivity.class);
        intent.putExtra(AppState.KEY_TITLE, title);
        intent.putExtra(AppState.KEY_FRAGMENT_REQUEST, fragment);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * startService runs on every call so the service exists for the flag-0 bind and keeps running
     * on its own. The bind is skipped only when a connection has already completed.
     */
    private void bindSearchService() {
        try {
            Intent intent = new Intent(context, CastDeviceSearchServices.class);
            context.startService(intent);
            if (!isServiceBound) {
                context.bindService(intent, serviceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears devices even when nothing is bound. When bound, it stops the search, unbinds and
     * stops the service. The finally block resets the flag even if unbinding throws, while
     * searchService keeps its reference.
     */
    private void unbindSearchService() {
        if (!devices.isEmpty()) {
            devices.clear();
        }

        if (searchService != null && isServiceBound) {
            searchService.stopSearch();
            try {
                context.unbindService(serviceConnection);
                Intent intent = new Intent(context, CastDeviceSearchServices.class);
                context.stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isServiceBound = false;
            }
        }
    }

    private void onSortClicked(){
        if (mediaListener != null ) {
            mediaListener.sortMedia();
        }
    }

    // In AudioScreenCallback implementation
    @Override
    public void setTitle(String title) {
        getViewBinding().titleText.setText(title);
    }

    @Override
    public void setBackVisible(boolean visible) {
        getViewBinding().backButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Showing or hiding back also re-syncs the cast buttons with the current connection state.
        refreshCastState();
    }

    @Override
    public void setSearchVisible(boolean visible) {
        getViewBinding().setSearchVisible(visible);
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        getViewBinding().setEmptyVisible(visible);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        getViewBinding().setRefreshing(refreshing);
    }

    @Override
    public void setLoading(boolean loading) {
        getViewBinding().setLoading(loading);
    }

    @Override
    public void onCastStateChanged() {
        refreshCastState();
    }

    @Override
    public void updateStatus(int state) {
        // The state uses the codes handled in updateStatusViews, so any value other than 101 or
        // 102 changes nothing.
        updateStatusViews(state);
    }

    @Override
    public void hideControls() {
        // Both cast buttons stay hidden only until the next refreshCastState, for example on
        // resume, shows one of them again.
        getViewBinding().castOffButton.setVisibility(View.GONE);
        getViewBinding().castOnButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The event name is the app name with spaces turned into underscores, a colon, and the
        // back-clicked string; an app name of "My App" gives "My_App:" followed by that string.
        Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_back_clicked));

        // The activity finishes only when adIntervalCount is 3, 4, 5 or 7. Otherwise the fragment
        // handles back, and with no listener registered the press does nothing, because
        // super.onBackPressed is never called.
        if (AppState.adIntervalCount == 5 || AppState.adIntervalCount == 7 || AppState.adIntervalCount == 3 || AppState.adIntervalCount == 4) {
            finish();
        } else {
            if (mediaListener != null) {
                mediaListener.handleBack();
            }
        }
    }

    /**
     * Delivered on the main thread, so the view updates in refreshCastState can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectableDeviceEvent(ConnectionDeviceEvent deviceEvent) {
        if (deviceEvent != null) {
            // Only a connected device triggers a refresh; an event for a device that is not
            // connected leaves the buttons unchanged.
            if (deviceEvent.device.isConnected()) {
                refreshCastState();
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        UiUtils.setTransparentSystemBars(this);


        // Set first so the sheet fragment and EventBus callbacks can reach this activity before
        // anything else runs.
        instance = this;
        context = this;
        // EventBus throws if a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        nativeAdView = findViewById(R.id.myTemplate);

        mediaTitle = getIntent().getStringExtra(AppState.KEY_TITLE);
        mediaType = getIntent().getStringExtra(AppState.KEY_FRAGMENT_REQUEST);
        devices = MyApplication.Companion.getApplicationInstance().getDevices();

        castDialogHelper = new CustomDialogs(this);


        // Initialize with fragment type
        showMediaFragment(mediaTitle, mediaType);

        // The ads controller is initialized before the native ad request and before any
        // interstitial from the buttons.
        AdsHelper.controller.initialize(this);

        AdsHelper.controller.loadNative(StorageActivity.this, new AdsHelper.AdsController.AdLoadCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // The ad view is made visible only once an ad arrives and is hidden if loading
                // fails.
                nativeAdView.setVisibility(View.VISIBLE);
                NativeTemplateStyle templateStyles = new NativeTemplateStyle.Builder().build();
                nativeAdView.setStyles(templateStyles);
                nativeAdView.setNativeAd(ad);
            }

            @Override
            public void onAdFailed() {
                nativeAdView.setVisibility(View.GONE);
            }
        });

        getViewBinding().progressLayout.setVisibility(View.VISIBLE);
        getViewBinding().bannerLayout.setVisibility(View.GONE);

        dialogHelper = new DialogHelper(context);

        getViewBinding().backButton.setOnClickListener(view -> onBackPressed());

        getViewBinding().castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_cast_off_clicked));

                // Opens the sheet after the interstitial when devices are already known. Otherwise
                // a connection-issue dialog appears, and its search action opens the same sheet,
                // which then starts its own search.
                AdsHelper.controller.showInterstitial(StorageActivity.this, false, () -> {
                    if (devices != null && !devices.isEmpty()) {
                        showDeviceDialog();
                    } else {
                        dialogHelper.showDeviceConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                            @Override
                            public void onSearchDevice(Dialog dialog) {
                                showDeviceDialog();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        });
                    }
                });

            }
        });

        getViewBinding().castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_cast_on_clicked));
                AdsHelper.controller.showInterstitial(StorageActivity.this, false, () -> {
                    showCastDialog();
                });

            }
        });

        setupListeners();

        // Starts with the play button shown and pause hidden.
        updateStatusViews(101);

        // Sets which cast button is visible from the connection state carried over in AppState.
        refreshCastState();

        getViewBinding().sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_sorting_clicked));
                AdsHelper.controller.showInterstitial(StorageActivity.this, false, () -> {
                    onSortClicked();
                });

            }
        });

        // Pause maps to onSecondaryAction and play to onPrimaryAction; both are ignored until a
        // fragment registers.
        getViewBinding().pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    if (mediaListener != null) {
                        mediaListener.onSecondaryAction();
                    }
                }
            }
        });
        getViewBinding().playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {
                    if (mediaListener != null) {
                        mediaListener.onPrimaryAction();
                    }
                }
            }
        });


    }

    /**
     * Grid and list switching wait for the interstitial's completion callback; clear and search
     * act immediately.
     */
    public void setupListeners() {
        getViewBinding().gridViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHelper.controller.showInterstitial(StorageActivity.this, false, () -> {
                    getViewBinding().setGridLayout(true);
                });

            }
        });

        getViewBinding().listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHelper.controller.showInterstitial(StorageActivity.this, false, () -> {
                    getViewBinding().setGridLayout(false);
                });

            }
        });

        getViewBinding().clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires onTextChanged with an empty string, which restores the
                // full list and hides the clear button.
                getViewBinding().searchField.setText("");
            }
        });

        getViewBinding().searchField.addTextChangedListener(new TextWatcher() {
            // The same list instance is handed to showMediaList on every keystroke and is cleared
            // at the start of the next change.
            ArrayList<MediaModel> filteredMedia = new ArrayList<>();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filteredMedia.clear();
                // Matching is a case-insensitive substring test on media names, skipping null
                // items and null names; typing "VID" keeps an item named "holiday_video" because
                // both sides are lowercased.
                if (s.length() > 0) {
                    getViewBinding().clearButton.setVisibility(View.VISIBLE);
                    for (int i = 0; i < AppState.mediaSelection.size(); i++) {
                        if (AppState.mediaSelection.get(i) != null) {
                            MediaModel item = AppState.mediaSelection.get(i);
                            if (item != null && item.getMedia_name() != null) {
                                if (item.getMedia_name().toLowerCase().contains(s.toString().toLowerCase())) {
                                    filteredMedia.add(AppState.mediaSelection.get(i));
                                }
                            }
                        }
                    }

                    if (mediaListener != null) {
                        mediaListener.showMediaList(filteredMedia);
                    }
                } else {
                    if (mediaListener != null) {
                        mediaListener.showMediaList(AppState.mediaSelection);
                    }
                    // INVISIBLE keeps the button's space in the layout, so the field does not
                    // shift while typing.
                    getViewBinding().clearButton.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void setMediaListener(MediaListCallback listener) {
        this.mediaListener = listener;
    }

    // 102 shows the pause button, 101 shows the play button
    public void updateStatusViews(int playState) {

        // Only when adIntervalCount is 2 is the grid button hidden for 102 and shown again for
        // 101; any other count leaves it alone.
        if (playState == 102) {

            if (AppState.adIntervalCount == 2) {
                getViewBinding().gridViewButton.setVisibility(View.GONE);
            }
            getViewBinding().playButton.setVisibility(View.GONE);
            getViewBinding().pauseButton.setVisibility(View.VISIBLE);

        } else if (playState == 101) {

            if (AppState.adIntervalCount == 2) {
                getViewBinding().gridViewButton.setVisibility(View.VISIBLE);
            }
            getViewBinding().playButton.setVisibility(View.VISIBLE);
            getViewBinding().pauseButton.setVisibility(View.GONE);

        }

    }


    @Override
    public void openDeviceDialog() {
        showDeviceDialog();
    }

    /**
     * Dismisses a visible sheet before creating a fresh instance, so at most one visible sheet
     * comes from this method. The tag passed is read from a fragment not yet added, so it is null.
     */
    public void showDeviceDialog() {


        if (deviceDialog != null && deviceDialog.isVisible()) {
            deviceDialog.dismiss();
        }

        deviceDialog = new DeviceListDialogFragment();
        deviceDialog.setCancelable(true);
        deviceDialog.show(getSupportFragmentManager(), deviceDialog.getTag());
    }

    public void showMediaFragment(String info, String fragmentType) {
        // Determine which fragment to show
        Fragment fragment;
        // A null fragmentType throws NullPointerException from the string switch, and an
        // unrecognised one throws IllegalStateException.
        switch (fragmentType) {
            case "Images":
                fragment = new ImageFragment();
                break;
            case "Videos":
                fragment = new VideoFragment();
                break;
            case "Documents":
                fragment = new DocumentFragment();
                break;
            case "Audios":
                fragment = new AudioFragment();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + fragmentType);
        }

        // Concatenating with an empty string shows a missing title as the text "null" instead of
        // failing.
        getViewBinding().titleText.setText("" + info);

        // Replace the fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // The transaction is put on the back stack, but onBackPressed here never calls super, so
        // the back key does not pop it.
        transaction.addToBackStack(null);  // Add to back stack
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the cast buttons with any connection change made while another screen was in
        // front.
        refreshCastState();
    }


    /**
     * The off button shows only when there is no connected device and casting is not active;
     * anything else shows the on button. For example, a disconnected device with castingActive
     * still true shows the on button. runOnUiThread lets callers on any thread use it.
     */
    void refreshCastState() {
        runOnUiThread(() -> {
            if ((AppState.connectedDevice == null || !AppState.connectedDevice.isConnected()) && !AppState.castingActive) {
                getViewBinding().castOffButton.setVisibility(View.VISIBLE);
                getViewBinding().castOnButton.setVisibility(View.GONE);
            } else {
                getViewBinding().castOffButton.setVisibility(View.GONE);
                getViewBinding().castOnButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so no events reach a destroyed activity. Open dialogs are dismissed so their
        // windows don't outlive it. A search that the device sheet bound is stopped and unbound;
        // the devices it found stay listed for the other screens.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (searchService != null && isServiceBound) {
            searchService.stopSearch();
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, CastDeviceSearchServices.class));
            isServiceBound = false;
        }
        if (dialogHelper != null) {
            dialogHelper.dismissCurrentDialog();
        }

        if (castDialogHelper != null) {
            castDialogHelper.dismissDialog();
        }
    }
}
