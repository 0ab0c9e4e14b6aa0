/*
 * Shows the image playlist held in AppState in a ViewPager with a horizontal thumbnail strip, and
 * casts the page on screen to the connected device through ConnectionService. onCreate builds the
 * pager and strip only when the intent has extras, the list is not empty and AppState holds a
 * connected device; it then either binds to an already running service through
 * playerServiceConnection or, through playCast and startConnectionService, starts and binds it
 * through startServiceConnection. Both connection callbacks give the service the device, the
 * player and replyMessenger, set the playlist and send message type 7 with the current model; each
 * later page change repeats this through playCast. A Handler-posted Runnable drives the slideshow
 * with a duration read from prefs, and most button actions run only after
 * AdsHelper.controller.showInterstitial calls back. Status messages from the service reach
 * MessageHandler, which updates isPlaying and the play and pause buttons.
 */
package com.valvovia.smartremote.remotecontrol.cast.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaPlayer;
import com.google.android.gms.ads.nativead.NativeAd;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.service.ConnectionService;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.CustomDialogs;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import app.adapter.ImagePagerAdapter;
import app.adapter.ImageStripAdapter;

import templates.NativeTemplateStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePlayerActivity extends BaseActivity {
    /**
     * Log tag built from the runtime class's simple name.
     */
    String logTag = this.getClass().getSimpleName();
    /**
     * onCreate replaces this with the AppState.mediaList reference, so both names point to the
     * same list object, and playCast replaces it again with its list argument.
     */
    private List<MediaModel> mediaList = new ArrayList<>(); // ← all images in playlist
    /**
     * Image on the current page; onCreate and onPageSelected keep AppState.selectedMedia pointing
     * at the same model, and it is what the service receives with setPlaylist and message type 7.
     */
    MediaModel currentModel;
    /**
     * Set in both onServiceConnected callbacks and cleared on disconnect; sendMessage sends only
     * while this and serviceMessenger are both non-null.
     */
    private ConnectionService connectionService;
    public Messenger serviceMessenger;
    Message outgoingMessage;
    /**
     * Wraps a MessageHandler and goes to the service in connectDevice, so the service's status
     * replies arrive on this activity's thread.
     */
    Messenger replyMessenger;
    /**
     * True only after a connection callback has run; playCast and startConnectionService check it
     * to avoid a second bind, and every shown path that clears connectionService also sets this to
     * false.
     */
    private boolean isServiceBound = false;
    Context context;
    ViewPager viewPager;
    TextView playButton,pauseButton,prevButton,nextButton,leftArrow,rightArrow;
     RecyclerView thumbnailRecyclerView;
     ImageStripAdapter thumbnailAdapter;

    /**
     * Created anew in each startSlideshow call and null before the first one, so stopSlideshow and
     * disconnectAndFinish check it before removing callbacks.
     */
    private Handler slideshowHandler;

    /**
     * updatePlayState changes the play and pause buttons only while this is true; playCast sets it
     * from the media type and onServiceConnected sets it when the device is connected.
     */
    boolean isPlayingImage = false;
    boolean isSlideshowRunning = false;
    private boolean isPlaying;
    TemplateView adContainer;

    private MediaPlayer mediaPlayer;
    private boolean isDeviceConnected;
    private ConnectableDevice connectedDevice;
    private DialogHelper dialogHelper;
    private Dialog stopDialog;
    /**
     * Index into mediaList of the page shown, shared by the page listener, the arrow buttons, the
     * slideshow task and playCast, so every one of them must keep it within 0 to size - 1 when
     * moving the pager.
     */
    private int currentPosition;
    private String currentMediaName;  // ← Name of the media (for display)
    private CustomDialogs castHelper ;


    @Override
    public void onBackPressed() {
        // Back never finishes directly: super is not called, so leaving goes through the stop
        // dialog's yes action, which disconnects and then finishes.
        showStopDialog();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_player_activity);
        UiUtils.setTransparentSystemBars(this);
        context = this;
        leftArrow =findViewById(R.id.btn_left_arrow);
        rightArrow =findViewById(R.id.btn_right_arrow);
        playButton =findViewById(R.id.btn_play);
        pauseButton =findViewById(R.id.btn_pause);
        nextButton =findViewById(R.id.btn_next);
        prevButton =findViewById(R.id.btn_prev);
        viewPager =findViewById(R.id.view_pager);
        thumbnailRecyclerView =findViewById(R.id.image_recyclerview);
        adContainer = findViewById(R.id.ads_container);

        // Switches the shared header from the base binding to its player form: player header and
        // back button shown, main header, settings and premium hidden.
        getViewBinding().layoutPlayerHeader.setVisibility(View.VISIBLE);
        getViewBinding().layoutMainHeader.setVisibility(View.GONE);
        getViewBinding().btnSettings.setVisibility(View.GONE);
        getViewBinding().btnPremium.setVisibility(View.GONE);
        getViewBinding().btnBack.setVisibility(View.VISIBLE);

        dialogHelper = new DialogHelper(this);

        castHelper = new CustomDialogs(this);


        // The controller is initialised before the native ad request; the ad container shows only
        // once an ad arrives and is hidden if loading fails.
        AdsHelper.AdsController adController = AdsHelper.controller;
        adController.initialize(this);
        adController.loadNative(this, new AdsHelper.AdsController.AdLoadCallback() {

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                adContainer.setVisibility(View.VISIBLE);

                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                adContainer.setStyles(styles);

                adContainer.setNativeAd(ad);
            }

            @Override
            public void onAdFailed() {
                adContainer.setVisibility(View.GONE);
            }
        });


        // Takes the shared playlist by reference; the size is logged to show how many images the
        // pager will receive.
        mediaList = AppState.mediaList;
        UiUtils.logDebug(logTag, "onCreate: "+mediaList.size());
        // Created once here and reused for every connectDevice call.
        replyMessenger = new Messenger(new MessageHandler());

        // Get the Intent that started this activity
        Intent intent = getIntent();
        // Without extras the position stays 0 and no pager, strip or cast is set up; only the
        // click listeners below are attached.
        if (intent.getExtras() != null){
            currentPosition = intent.getIntExtra("position", 0);
            if (mediaList != null && !mediaList.isEmpty()) {
                // The position extra must lie inside the list; a value equal to or above the size
                // makes get throw.
                currentModel =mediaList.get(currentPosition);
                currentMediaName = currentModel.getMedia_name();
                AppState.selectedMedia = currentModel;
                getViewBinding().txtTitle.setText(""+currentMediaName);
                // With no device, or with a device that is not connected, the pager and strip
                // adapters are never set, so the screen shows no images.
                if (AppState.connectedDevice == null)
                    mediaPlayer = null;
                else {
                    mediaPlayer = AppState.connectedDevice.getCapability(MediaPlayer.class);
                    if (AppState.connectedDevice.isConnected()) {
                        // Flags 0 omit BIND_AUTO_CREATE, so the bind only attaches to a service
                        // that is already running; connectedDevice stays null on this branch until
                        // playerServiceConnection sets it.
                        if (UiUtils.isServiceRunning(context, ConnectionService.class)) {
                            UiUtils.logDebug("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            if (!isServiceBound) {
                                context.bindService(serviceIntent, playerServiceConnection, 0);
                            }

                        } else {
                            UiUtils.logDebug("serviceStatus1234_isServiceRunning", "elseeee");
                            // Setting connectedDevice here is what lets the playCast call further
                            // down start the service, since playCast does nothing while
                            // connectedDevice is null.
                            connectedDevice = AppState.connectedDevice;
                            refreshConnectionViews();
                        }


                        // Set layout manager
                        thumbnailRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

                        // Connect adapter with callback
                        thumbnailAdapter = new ImageStripAdapter(
                                context,
                                currentPosition,
                                mediaList,
                                new ImageStripAdapter.SelectListener() {
                                    @Override
                                    public void onSelect(MediaModel item, int position) {

                                        AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                                            @Override
                                            public void onAction() {
                                                viewPager.setCurrentItem(position);

                                            }
                                        });
                                    }
                                }
                        );
                        if (mediaList != null && !mediaList.isEmpty()) {
                            ImagePagerAdapter adapter = new ImagePagerAdapter(this, mediaList);
                            viewPager.setAdapter(adapter);
                            // The page listener is added only after this jump, so the jump to the
                            // starting position does not reach onPageSelected; the explicit
                            // playCast below covers the first image.
                            viewPager.setCurrentItem(currentPosition);
                        }
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                Log.e(logTag, "onPageSelected: " + position);
                                currentPosition = position;
                                currentModel = AppState.mediaList.get(currentPosition);
                                AppState.selectedMedia = currentModel;

                                if (currentModel != null) {
                                    getViewBinding().txtTitle.setText(currentModel.getMedia_name());
                                    thumbnailRecyclerView.scrollToPosition(currentPosition);
                                    if (thumbnailAdapter != null)
                                        thumbnailAdapter.setSelectedPosition(currentPosition);
                                    if (connectedDevice != null && connectedDevice.isConnected()) {
                                        Log.e(logTag, "onPageSelected: " + currentModel.getMedia_name());
                                        // Casts only when connectedDevice is set and still
                                        // connected; on the bind-to-running-service branch that is
                                        // true only after playerServiceConnection has run.
                                        playCast(currentModel, mediaList, currentPosition);
                                    }
                                    // Example with 5 images: position 0 disables prev and enables
                                    // next, position 4 enables prev and disables next, and
                                    // position 2 leaves both enabled. With a single image both
                                    // blocks run for position 0, and the second leaves prev
                                    // enabled and next disabled.
                                    if (currentPosition == 0) {
                                        prevButton.setEnabled(false);
                                        nextButton.setEnabled(true);
                                    } else
                                        prevButton.setEnabled(true);
                                    if (currentPosition == mediaList.size() - 1) {
                                        prevButton.setEnabled(true);
                                        nextButton.setEnabled(false);
                                    } else {
                                        nextButton.setEnabled(true);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // Casts the starting image, which the page listener did not see; on the
                        // running-service branch connectedDevice is still null here, so this
                        // returns at once and playerServiceConnection sends the image instead.
                        playCast(currentModel, mediaList, currentPosition);
                        thumbnailRecyclerView.setAdapter(thumbnailAdapter);
                        thumbnailRecyclerView.scrollToPosition(currentPosition);
                    }
                }
            }
        } else {
            currentPosition = 0; // Start from first image
        }

        // These listeners are attached on every path, including when no pager was built; next and
        // the right arrow share one listener, as do prev and the left arrow.
        playButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(pauseClickListener);
        // Back and close both open the stop dialog rather than finishing.
        getViewBinding().btnBack.setOnClickListener(stopClickListener);
        getViewBinding().btnClose.setOnClickListener(stopClickListener);
        nextButton.setOnClickListener(nextClickListener);
        prevButton.setOnClickListener(prevClickListener);
        rightArrow.setOnClickListener(nextClickListener);
        leftArrow.setOnClickListener(prevClickListener);
        // Disconnect shows an interstitial first, then asks for confirmation in
        // showDisconnectDialog.
        getViewBinding().btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        showDisconnectDialog();
                    }
                });
            }
        });
        // Connect shows an interstitial, then goes to openStorage to pick a device.
        getViewBinding().btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        openStorage();
                    }
                });
            }
        });

        getViewBinding().btnSlideshowSettings.setVisibility(View.VISIBLE);
        getViewBinding().btnSlideshowSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        castHelper.showSlideShowSettingsDialog(context);
                    }
                });

            }
        });
    }

    /**
     * Used only when onCreate finds the service already running; unlike startServiceConnection it
     * also reads the device and player from AppState and refreshes the connect buttons, because
     * onCreate did neither on that branch.
     */
    public ServiceConnection playerServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            UiUtils.logDebug("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder localBinder = (ConnectionService.LocalBinder) service;
            connectionService = localBinder.getService();
            serviceMessenger = connectionService.getMessenger();
            connectedDevice = AppState.connectedDevice;
            if (connectedDevice == null)
                mediaPlayer = null;
            else
                mediaPlayer = connectedDevice.getCapability(MediaPlayer.class);
            refreshConnectionViews();
            // Passing replyMessenger lets the service report status back to MessageHandler;
            // connectedDevice may be null here if AppState held no device when the bind completed.
            connectionService.connectDevice(connectedDevice,
                     mediaPlayer, replyMessenger);

            UiUtils.logDebug("serviceStatus1234_mService", String.valueOf(connectionService));
            isServiceBound = true;

            // Restores the playing flag from prefs because this activity joins a service that may
            // already be casting.
            isPlaying = MyApplication.Companion.getApplicationInstance().getPrefs().isMediaPlaying();
            // The image chosen in the list, which the pager shows, goes to the running service and
            // is cast, as on the start path, so the screen and the TV show the same image.
            connectionService.setPlaylist(currentModel,mediaList,currentPosition);
            // Reaches the service because connectionService and serviceMessenger were both
            // assigned above; calling this before that point would drop the message.
            sendMessage(7,currentModel);
            UiUtils.logDebug("mediaModel1234_model",  String.valueOf(currentModel));

            // The flags are set before updatePlayState, which only changes the buttons while
            // isPlayingImage is true.
            if (connectedDevice!=null){
                UiUtils.logDebug(logTag, "onServiceConnected: "+ currentModel.getMedia_type());
                if (connectedDevice.isConnected()){
                    isPlayingImage = true;
                    isDeviceConnected = true;
                }
                UiUtils.logDebug("PREPARED1234", "11111");
                updatePlayState();

            }
        }

        // The system calls this when the service stops unexpectedly; clearing the references stops
        // sendMessage from sending and lets the next playCast start and bind the service again.
        public void onServiceDisconnected(ComponentName name) {
            UiUtils.logDebug("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            isServiceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * -------------- service start-------------
     **/

    public ServiceConnection startServiceConnection = new ServiceConnection() {
        // Used by startConnectionService after it has started the service itself; connectedDevice
        // was already set in onCreate, so this only marks the bind, hands over device, player and
        // playlist, and sends the current image.
        public void onServiceConnected(ComponentName className, IBinder service) {
            UiUtils.logDebug("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.LocalBinder localBinder = (ConnectionService.LocalBinder) service;
            connectionService = localBinder.getService();
            serviceMessenger = connectionService.getMessenger();
            // Marked bound before the calls below, matching playerServiceConnection, so a playCast
            // made from a later page change goes to the else branch and reuses this service.
            isServiceBound = true;
            connectionService.connectDevice(AppState.connectedDevice,
                     mediaPlayer, replyMessenger);
            connectionService.setPlaylist(currentModel,mediaList,currentPosition);
            UiUtils.logDebug("serviceStatus1234_mService", String.valueOf(connectionService));
            sendMessage(7,currentModel);
        }

        public void onServiceDisconnected(ComponentName name) {
            UiUtils.logDebug("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            isServiceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * startService comes first so the service runs on its own, independent of the bind; the bind
     * with flags 0 then attaches to that started service. Any exception is printed and swallowed,
     * leaving connectionService null, so the next playCast tries to start it again.
     */
    public void startConnectionService() {
        try {
            UiUtils.logDebug("test12341231_onServiceStart", "onServiceStart");
            Intent serviceIntent = new Intent(context, ConnectionService.class);
            context.startService(serviceIntent);
            Log.e(logTag, "onServiceStart: " + isServiceBound);
            // Skips the bind when a connection is already recorded, so the service is never bound
            // twice through this activity.
            if (!isServiceBound) {
                context.bindService(serviceIntent, startServiceConnection, 0);
            } else {
                UiUtils.logDebug(logTag, "onServiceStart: " + isServiceBound);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Play shows an interstitial, then starts the slideshow from the current page.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    startSlideshow();

                }
            });
        }
    };
    /**
     * Pause shows an interstitial, then stops the slideshow.
     */
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    stopSlideshow();

                }
            });
        }
    };
    /**
     * Stop opens its dialog directly; the interstitial is shown by the dialog's buttons instead.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            showStopDialog();
        }
    };
    /**
     * Previous shows an interstitial, then moves back one page if there is one.
     */
    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    showPreviousImage();
                }
            });

        }
    };
    /**
     * Next shows an interstitial, then moves forward one page if there is one.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    showNextImage();
                }
            });

        }
    };


    Runnable slideshowTask = new Runnable() {
        @Override
        public void run() {
            // The position is advanced before the pager moves; onPageSelected then stores the same
            // position again and casts that image when a device is connected.
            currentPosition++;
            // With 5 images the task moves to pages 1 to 4, one per duration. The next run sets
            // position 5, which equals the list size; ViewPager clamps that to the last page, and
            // the check below ends the show. Any later run returns here without rescheduling.
            if (currentPosition > mediaList.size()) {
                return;
            } else {
                UiUtils.logDebug(logTag, "run: "+currentPosition);
                UiUtils.logDebug("position12345_btn_swipe_right111", String.valueOf(currentPosition));
                viewPager.setCurrentItem(currentPosition);
                // The duration is read from prefs on every step, so a change in the slideshow
                // settings takes effect from the next step; it is in seconds, so 3 gives a delay
                // of 3000 ms.
                AppState.slideShowDuration = MyApplication.Companion.getApplicationInstance().getPrefs().getImageSlideShowDuration();
                slideshowHandler.postDelayed(this, AppState.slideShowDuration * 1000);
                // removeCallbacks here cancels the run posted two lines above, so the show ends on
                // the run that reaches the item count. currentPosition goes back to the last page,
                // the one shown, which startSlideshow treats as the end.
                if (currentPosition == mediaList.size()) {
                    slideshowHandler.removeCallbacks(slideshowTask);
                    // The buttons go back to play once the show ends at the last page.
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    currentPosition--;

                }
            }
        }
    };

    /**
     * Shows play again, stores autoplay off in prefs and removes any pending run, so the task
     * stops advancing the pager; if no slideshow has started yet the handler is null and there is
     * nothing to remove.
     */
    private void stopSlideshow() {


        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        isSlideshowRunning = false;
        MyApplication.Companion.getApplicationInstance().getPrefs().setAutoplayOn(isSlideshowRunning);

        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowTask);
        }
    }

    /**
     * The first step runs after one full duration rather than at once, so the current image stays
     * up for the same time as every later one.
     */
    private void startSlideshow() {
        // At the last page, where a finished show also stops, there is no next image, so this
        // toast shows instead of a restart.
        if (currentPosition == mediaList.size() - 1) {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_LONG).show();

        } else {

            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            isSlideshowRunning = true;

            // A fresh Handler is made on the calling thread, which is the UI thread here since
            // every caller is a click callback.
            slideshowHandler = new Handler();
            MyApplication.Companion.getApplicationInstance().getPrefs().setAutoplayOn(isSlideshowRunning);

            AppState.slideShowDuration = MyApplication.Companion.getApplicationInstance().getPrefs().getImageSlideShowDuration();
            if (slideshowHandler != null) {
                slideshowHandler.postDelayed(slideshowTask, AppState.slideShowDuration * 1000);
            }
        }
    }

    /**
     * Moves only while a previous page exists; setCurrentItem triggers onPageSelected, which casts
     * the new image, and at position 0 a short toast is shown instead.
     */
    private void showPreviousImage() {

        if (currentPosition > 0) {
            currentPosition--;
            UiUtils.logDebug("position12345_btn_swipe_left1111", String.valueOf(currentPosition));
            viewPager.setCurrentItem(currentPosition);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_prev_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves only while a next page exists; for 5 images that means positions 0 to 3, and at
     * position 4 a toast is shown instead.
     */
    private void showNextImage() {

        if (currentPosition < mediaList.size() - 1) {
            currentPosition++;
            viewPager.setCurrentItem(currentPosition);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends message type 3 with the current model only while the device is connected, then removes
     * pending slideshow runs so the task does not move the pager after finish; the service stays
     * bound until onDestroy unbinds it.
     */
    private void disconnectAndFinish() {
        // Disconnect logic
        if (connectedDevice != null && connectedDevice.isConnected()) {
            sendMessage(3, currentModel);
        }

        // Cleanup and finish
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowTask);

        }
        finish();
    }
    /**
     * Does nothing without connectedDevice; otherwise it stores the list, position and model,
     * records in prefs whether media type 2 started the service, and either starts and binds the
     * service, whose callback then sends the image, or sends the playlist and message type 7 to
     * the bound one.
     */
    public void playCast(MediaModel model, List<MediaModel> list, int position) {
        if (connectedDevice != null) {
            mediaList = list;
            currentPosition = position;
            currentModel = model;
            UiUtils.logDebug("serviceStatus1234_playCast", "playCast");
            if (model.getMedia_type()==2){
                MyApplication.Companion.getApplicationInstance().getPrefs().setServiceStartedFromImage(true);
                isPlayingImage = true;
            } else {
                MyApplication.Companion.getApplicationInstance().getPrefs().setServiceStartedFromImage(false);
                isPlayingImage = false;
            }
            // The else branch may dereference connectionService, which relies on every shown path
            // setting or clearing connectionService and isServiceBound together.
            if (connectionService == null && !isServiceBound) {
                UiUtils.logDebug("serviceStatus1234_mService", "mService");
                startConnectionService();
            } else {
                UiUtils.logDebug("serviceStatus1234_else", "else");
                connectionService.setPlaylist(currentModel,mediaList,currentPosition);
                sendMessage(7, model);
            }
        }
    }

    /**
     * The disconnect button shows while AppState's device is connected or casting is marked
     * active; otherwise only the connect button shows.
     */
    private void refreshConnectionViews() {


        if ((AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) || AppState.castingActive) {
            getViewBinding().btnDisconnect.setVisibility(View.VISIBLE);
            getViewBinding().btnConnect.setVisibility(View.GONE);


        } else {
            getViewBinding().btnConnect.setVisibility(View.VISIBLE);
            getViewBinding().btnDisconnect.setVisibility(View.GONE);

        }


    }

    /**
     * With no known devices a connection dialog opens first, and its search action opens
     * StorageActivity's device dialog; cancelling does nothing. With devices known, the device
     * dialog opens directly.
     */
    private void openStorage() {
        refreshConnectionViews();
        if (MyApplication.Companion.getApplicationInstance().getDevices() == null || MyApplication.Companion.getApplicationInstance().getDevices().isEmpty()) {
            dialogHelper.showDeviceConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                @Override
                public void onSearchDevice(Dialog dialog) {
                    StorageActivity.getInstance().showDeviceDialog();
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        } else {

            StorageActivity.getInstance().showDeviceDialog();
        }

    }

    /**
     * Any dialog already showing is dismissed first, so only one stop dialog exists at a time; it
     * is not cancelable, so only its two buttons close it, and yes starts out selected.
     */
    private void showStopDialog() {
        if (stopDialog != null && stopDialog.isShowing()) stopDialog.dismiss();
        stopDialog = new Dialog(context, R.style.ThemeDialog); // Create a new Dialog
        stopDialog.setContentView(R.layout.dialog_for_stop_player); // Set the layout for your dialog
        stopDialog.setCancelable(false); // Set whether it's cancelable or not (false for modal)

        // Get Views
        FrameLayout yes = stopDialog.findViewById(R.id.btnYes);
        FrameLayout no = stopDialog.findViewById(R.id.btnNo);
        yes.setSelected(true);
        no.setSelected(false);
        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yes.setSelected(true);
                no.setSelected(false);
                // Returning false leaves the touch unconsumed, so the click listener below still
                // receives the tap after the highlight moves.
                return false;
            }
        });
        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yes.setSelected(false);
                no.setSelected(true);
                return false;
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Yes shows an interstitial before dismissing and leaving; disconnectAndFinish
                // runs only inside the callback.
                AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, true, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        stopDialog.dismiss();
                        disconnectAndFinish();

                    }
                });

            }
        });

        // Set actions
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, true, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        stopDialog.dismiss();

                    }
                });

            }
        });
        // Full-screen dialog window
        Window window = stopDialog.getWindow();
        // The layout is set after setContentView so the dialog fills the whole screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Show the dialog
        stopDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so none outlives the activity's window.
        if (dialogHelper != null) dialogHelper.dismissCurrentDialog();
        if (castHelper != null) castHelper.dismissDialog();
        if (stopDialog != null) stopDialog.dismiss();
        // Whichever connection bound the service is released; unbinding the other one throws.
        for (ServiceConnection connection : new ServiceConnection[]{playerServiceConnection, startServiceConnection}) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                UiUtils.logDebug(logTag, "onDestroy: not bound");
            }
        }

    }
    /**
     * Builds a message whose what is the type; a MediaModel goes into the bundle as a Serializable
     * under "model" and an Integer as an int under the same key, other types are left out, and
     * null data adds no bundle. replyTo wraps a new MessageHandler rather than replyMessenger.
     * Without both a service and its messenger the message is dropped without notice.
     */
    public void sendMessage(int messageType, Object data) {
        UiUtils.logDebug("test12341231_playclicked", "clickaks");
        UiUtils.logDebug("test12341231_playclicked", String.valueOf(messageType));
        outgoingMessage = Message.obtain(null, messageType);
        outgoingMessage.replyTo = new Messenger(new MessageHandler());

        if (data != null) {
            Bundle bundle = new Bundle();
            if (data instanceof MediaModel) {
                bundle.putSerializable("model", (MediaModel) data);
            } else if (data instanceof Integer) {
                bundle.putInt("model", (int) data);
            }
            outgoingMessage.setData(bundle);
        }
        UiUtils.logDebug("test12341231_playclicked", String.valueOf(connectionService));
        UiUtils.logDebug("test12341231_playclicked", String.valueOf(serviceMessenger));
        if (connectionService != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(outgoingMessage);
            } catch (RemoteException e) {
                UiUtils.logDebug("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }
    // Handles status messages sent back by ConnectionService
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler {

        /**
         * Types 1 and 9 set isPlaying and types 2, 3, 4, 5 and 10 clear it; only these reach the
         * log and updatePlayState at the end, while 7, 8, 11, 18 and any other type return early
         * without changing the buttons.
         */
        @Override
        public void handleMessage(Message msg) {
            String serializableExtra;
            String logText;

            switch (msg.what) {
                case 1:
                    isPlaying = true;
                    logText = "77777";
                    break;

                case 2:
                    isPlaying = false;
                    logText = "8888888";
                    break;
                case 3:
                    isPlaying = false;
                    logText = "999999";
                    break;
                case 4:
                    isPlaying = false;
                    logText = "101010";
                    break;
                case 5:
                    isPlaying = false;
                    logText = "121212";
                    break;

                case 9:
                    isPlaying = true;
                    logText = "131313";
                    break;

                case 10:
                    isPlaying = false;
                    logText = "141414";
                    break;

                case 7:
                    UiUtils.logDebug("test1234123_baseDataBase", "play");
                    return;
                case 8:
                    UiUtils.logDebug("test1234123_baseDataBase", "error");
                    isPlaying = false;
                     // Type 8 expects the "extra" entry to be a String; it is read but not used
                     // further here.
                     serializableExtra = (String) msg.getData().getSerializable("extra");

                    return;

                case 11:
                    // Type 11 only logs the media type when the extra is a MediaModel and returns
                    // either way.
                    Serializable extra = msg.getData().getSerializable("extra");
                    if (extra instanceof MediaModel) {
                        UiUtils.logDebug("current53445_getMedia_type", String.valueOf(((MediaModel) extra).getMedia_type()));
                        return;
                    } else {
                        return;
                    }
                // Type 18 asks whether to go back: yes stops the service, opens StorageActivity
                // for images and finishes; no clears the playing state, the service reference, the
                // bound flag and AppState's device, stops the service and shows the connect
                // button.
                case 18:
                    dialogHelper.showDeviceDisconnectedDialog(context, new DialogHelper.DisconnectListener() {
                        public void onYes(Dialog dialog) {
                            try {
                                Intent serviceIntent = new Intent(context, ConnectionService.class);
                                context.stopService(serviceIntent);
                                Intent intent = StorageActivity.createIntent(context, context.getString(R.string.menu_images), "Images");
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        public void onNo(Dialog dialog) {

                            try {
                                isPlaying = false;
                                connectionService = null;
                                isServiceBound = false;
                                AppState.connectedDevice = null;

                                Intent serviceIntent = new Intent(context, ConnectionService.class);
                                context.stopService(serviceIntent);

                                refreshConnectionViews();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                default:

                    return;
            }
            UiUtils.logDebug("PREPARED1234", logText);
            updatePlayState();

        }
    }


    /**
     * Acts only while isPlayingImage is true, showing pause during a running slideshow and play
     * otherwise; while it is false the buttons keep their current state.
     */
    public void updatePlayState() {


        if (isPlayingImage){
            UiUtils.logDebug("PREPARED1234_", "isPlayingImage");
            if (isSlideshowRunning) {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Does nothing if castHelper is null. On yes it sends message type 3 without data, stops the
     * slideshow, disconnects and clears AppState's device only if it is connected, clears the
     * selected media, switches the buttons to connect, and finishes after an interstitial.
     */
    public void showDisconnectDialog() {
        if (castHelper != null)
            castHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {

                public void onNo(Dialog dialog) {
                    dialog.dismiss();
                }

                public void onYes(Dialog dialog) {
                    sendMessage(3, null);
                    stopSlideshow();
                    if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                        AppState.connectedDevice.disconnect();
                        AppState.connectedDevice = null;
                    }
                    AppState.selectedMedia = null;
                    refreshConnectionViews();
                    dialog.dismiss();


                    AdsHelper.controller.showInterstitial(ImagePlayerActivity.this, true, new AdsHelper.AdsController.ActionCallback() {
                        @Override
                        public void onAction() {
                            finish();

                        }
                    });


                }
            });
    }
}
