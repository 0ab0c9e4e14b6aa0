/*
 * Drives a player screen that casts items from a shared media list to the connected device through
 * ConnectionService. It mirrors the device's state in the play and pause buttons, the seek bar and
 * the time labels. Commands go out through sendMessage as Messenger messages with a numeric code
 * and an optional "model" payload. Status comes back to IncomingHandler with an "extra" payload.
 * The service is reached in one of two ways: onCreate binds mediaServiceConnection to an instance
 * that is already running, or playCast starts the service and binds castServiceConnection. Both
 * connections fill connectionService, serviceMessenger and serviceBound, which sendMessage and
 * playCast check before they use the service.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaPlayer;
import com.google.android.gms.ads.nativead.NativeAd;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.service.ConnectionService;
import com.valvovia.smartremote.remotecontrol.cast.utils.CustomDialogs;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class VideoPlayActivity extends BaseActivity {
    String tag = getClass().getSimpleName();
    Context context;
    Message outgoingMessage;
    /**
     * Set true by either connection callback and set false on service disconnect or when the user
     * stays after a lost device; playCast and startAndBindService check it so the service is not
     * bound twice.
     */
    private boolean serviceBound = false;
    private ConnectionService connectionService;
    private Messenger clientMessenger;
    public Messenger serviceMessenger;
    private MediaModel currentMedia;
    /**
     * Index of currentMedia in mediaList; prev and next move it by one within 0 to size-1, and it
     * is handed to the service through setPlaylist.
     */
    private int position = 0;
    private MediaPlayer mediaPlayer;
    AppCompatSeekBar seekBar;
    TextView playButton;
    TextView pauseButton;
    ProgressBar progressFrame;
    TextView messageText;
    TemplateView adsContainer;
    TextView nextButton;
    TextView prevButton;
    TextView rewindButton;
    TextView forwardButton;
    TextView positionText;
    TextView durationText;
    /**
     * Last play state reported by the service, or read from prefs on rebind; togglePlayPause only
     * draws it and never flips it.
     */
    private boolean isPlaying = false;
    private List<MediaModel> mediaList;
    private String mediaName;
    /**
     * Set in onCreate only when no service was running, or when mediaServiceConnection connects;
     * while it is null, playCast returns at once and the forward, rewind and stop sends are
     * skipped.
     */
    private ConnectableDevice device;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        // Marks the start of a drag: isSeeking stops code 17 position updates from moving the
        // thumb, and the secondary progress shows where the drag began.
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            seekBar.setSecondaryProgress(seekBar.getProgress());
        }

        // Only the release sends a seek: code 15 carries the thumb's progress as an int, e.g.
        // releasing at 60 on a bar whose max code 16 set to 120 asks for 60 in the same units.
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            seekBar.setSecondaryProgress(0);
            sendMessage(15, seekBar.getProgress());
        }
    };
    Integer maxDuration;
    private boolean isSeeking;
    public ServiceConnection castServiceConnection = new ServiceConnection() {
        // Used after startAndBindService. Hands the device, its MediaPlayer capability and
        // clientMessenger to the service, loads the playlist at the current position, and only
        // then sends code 7 with the current item.
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            UiUtils.logDebug("serviceStatus1234_service_connection", "service_connection");
            VideoPlayActivity.this.connectionService = ((ConnectionService.LocalBinder) iBinder).getService();
            VideoPlayActivity.this.serviceMessenger = connectionService.getMessenger();
            VideoPlayActivity.this.serviceBound = true;
            connectionService.connectDevice(device, mediaPlayer, clientMessenger);
            connectionService.setPlaylist(currentMedia, mediaList, position);
            UiUtils.logDebug("serviceStatus1234_mService", String.valueOf(connectionService.toString()));
            sendMessage(7, currentMedia);
        }

        // Clearing these makes sendMessage drop commands and makes the next playCast start and
        // bind the service again.
        public void onServiceDisconnected(ComponentName componentName) {
            UiUtils.logDebug("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            VideoPlayActivity.this.connectionService = null;
            VideoPlayActivity.this.serviceBound = false;
            VideoPlayActivity.this.serviceMessenger = null;
        }
    };
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            UiUtils.logDebug("click1224_local_btn_pause", "playListener1111");
            // Code 1 is the play command; the buttons change only when IncomingHandler later
            // receives a status code.
            VideoPlayActivity.this.sendMessage(1, null);
        }
    };
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Code 2 is the pause command; like play, the button swap waits for a status from the
            // service.
            VideoPlayActivity.this.sendMessage(2, null);
        }
    };
    private DialogHelper alertHelper;
    private Dialog stopDialog;
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Both the close and back header buttons use this listener, so neither leaves the
            // screen without the confirmation dialog.
            showStopDialog();
        }
    };
    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The step itself runs from the ad helper's callback, so playPrevious happens only
            // when that callback fires.
            AdsHelper.controller.showInterstitial(VideoPlayActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    playPrevious();
                }
            });
        }
    };

    /**
     * Steps one item back, e.g. from position 3 to 2, updates the title when the name is present
     * and is not the text "null", and casts only when AppState.connectedDevice is connected; at
     * position 0 it only shows a toast.
     */
    private void playPrevious() {
        if (VideoPlayActivity.this.position > 0) {
            VideoPlayActivity.this.position--;
            UiUtils.logDebug("position12345_btn_swipe_left1111", String.valueOf(VideoPlayActivity.this.position));
            // The item is taken from the shared AppState list and published as
            // AppState.selectedMedia for other screens.
            currentMedia = AppState.mediaList.get(position);
            AppState.selectedMedia = currentMedia;
            if (currentMedia != null && currentMedia.getMedia_name() != null && !currentMedia.getMedia_name().equalsIgnoreCase("null") && !currentMedia.getMedia_name().isEmpty())
                getViewBinding().txtTitle.setText("" + currentMedia.getMedia_name());

            if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                playCast(currentMedia, mediaList, position);
            }

        } else {
            // Media type 1 selects the video message; every other type gets the audio one.
            if (VideoPlayActivity.this.currentMedia.getMedia_type() == 1)
                Toast.makeText(VideoPlayActivity.this.context, VideoPlayActivity.this.getResources().getString(R.string.str_no_prev_video), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(VideoPlayActivity.this.context, VideoPlayActivity.this.getResources().getString(R.string.str_no_prev_audio), Toast.LENGTH_SHORT).show();

        }
    }


    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdsHelper.controller.showInterstitial(VideoPlayActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    playNext();
                }
            });
        }
    };

    /**
     * Sends stop code 3 with the current item only when device is set and connected, and closes
     * the screen in every case; code 8 from the service also ends here.
     */
    private void stopAndFinish() {
        if (device != null && device.isConnected()) {
            sendMessage(3, currentMedia);
        }
        finish();
    }

    private void updateConnectionViews() {
        // The && binds before ||, so the disconnect button shows when the shared device is
        // connected or whenever AppState.castingActive is set.
        if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected() || AppState.castingActive) {
            getViewBinding().btnDisconnect.setVisibility(View.VISIBLE);
            getViewBinding().btnConnect.setVisibility(View.GONE);
        } else {
            getViewBinding().btnConnect.setVisibility(View.VISIBLE);
            getViewBinding().btnDisconnect.setVisibility(View.GONE);
        }
    }

    /**
     * With a known network name the device picker on StorageActivity opens directly; with none, a
     * connection-issue sheet appears first and its search action opens the same picker.
     */
    private void onConnectClick() {
        updateConnectionViews();
        if (MyApplication.Companion.getApplicationInstance().getConnectedNetwork() != null && !MyApplication.Companion.getApplicationInstance().getConnectedNetwork().isEmpty()) {
            StorageActivity.getInstance().showDeviceDialog();
        } else {
            alertHelper.showDeviceConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                @Override
                public void onCancel(Dialog dialog) {

                }

                @Override
                public void onSearchDevice(Dialog dialog) {
                    StorageActivity.getInstance().showDeviceDialog();
                }
            });

        }
    }

    /**
     * Replaces any open stop dialog with a new full-screen, non-cancelable one, so only Yes or No
     * can close it.
     */
    private void showStopDialog() {
        if (stopDialog != null && stopDialog.isShowing()) stopDialog.dismiss();
        stopDialog = new Dialog(context, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        stopDialog.setCancelable(false);
        FrameLayout yesButton = (FrameLayout) stopDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = (FrameLayout) stopDialog.findViewById(R.id.btnNo);
        yesButton.setSelected(true);
        noButton.setSelected(false);
        // Touch only moves the selection highlight; returning false lets the click listener below
        // still run.
        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                return false;
            }
        });
        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Yes closes the dialog, then stopAndFinish runs from the interstitial's callback.
                stopDialog.dismiss();
                AdsHelper.controller.showInterstitial(VideoPlayActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        stopAndFinish();
                    }
                });

            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopDialog.dismiss();
            }
        });
        stopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stopDialog.show();
    }


    /**
     * Advances only while position is below the last index, e.g. with 5 items, positions 0 to 3
     * move on and position 4 shows the "no next" toast.
     */
    @SuppressLint("SetTextI18n")
    private void playNext() {
        if (VideoPlayActivity.this.position < mediaList.size() - 1) {
            VideoPlayActivity.this.position++;
            UiUtils.logDebug("onNext123_position", String.valueOf(VideoPlayActivity.this.position));
            currentMedia = AppState.mediaList.get(position);
            AppState.selectedMedia = currentMedia;
            if (currentMedia != null && currentMedia.getMedia_name() != null && !currentMedia.getMedia_name().equalsIgnoreCase("null") && !currentMedia.getMedia_name().isEmpty())
                getViewBinding().txtTitle.setText("" + currentMedia.getMedia_name());
            if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                playCast(currentMedia, mediaList, position);
            }

        } else {
            if (VideoPlayActivity.this.currentMedia.getMedia_type() == 1)
                Toast.makeText(VideoPlayActivity.this.context, VideoPlayActivity.this.getResources().getString(R.string.str_no_next_video), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(VideoPlayActivity.this.context, VideoPlayActivity.this.getResources().getString(R.string.str_no_next_audio), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Builds a message with code what. A MediaModel goes in the bundle as a Serializable and an
     * Integer goes in as an int, both under "model"; any other payload leaves the bundle empty.
     * The message is dropped silently while the service or its messenger is unset, e.g. before a
     * bind completes.
     */
    public void sendMessage(int what, Object obj) {
        UiUtils.logDebug("test12341231_playclicked", "clickaks");
        UiUtils.logDebug("test12341231_playclicked", String.valueOf(what));
        outgoingMessage = Message.obtain(null, what);
        // Replies to this message go to a fresh IncomingHandler on the calling thread's looper,
        // separate from the clientMessenger passed to connectDevice.
        outgoingMessage.replyTo = new Messenger(new IncomingHandler());
        if (obj != null) {
            Bundle data = new Bundle();
            if (obj instanceof MediaModel) {
                data.putSerializable("model", (MediaModel) obj);
            } else if (obj instanceof Integer) {
                data.putInt("model", (Integer) obj);
            }
            outgoingMessage.setData(data);
        }

        UiUtils.logDebug("test12341231_playclicked", String.valueOf(connectionService));
        UiUtils.logDebug("test12341231_playclicked", String.valueOf(serviceMessenger));
        if (connectionService == null || serviceMessenger == null) return;

        try {
            serviceMessenger.send(outgoingMessage);
        } catch (RemoteException e) {
            UiUtils.logDebug("test1234123_eeeee", String.valueOf(e));
            e.printStackTrace();
        }

    }


    /**
     * Draws the buttons from isPlaying: while playing only pause is shown, otherwise only play;
     * the flag itself is left unchanged.
     */
    public void togglePlayPause() {
        UiUtils.logDebug("PREPARED1234_", "togglePlayPause");
        UiUtils.logDebug("PREPARED1234_", String.valueOf(isPlaying));
        if (isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Back does not leave directly; it goes through the same stop confirmation as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }

    /**
     * Sets up the player header and views and loads ads. It then reads the start position from the
     * intent and takes that item from AppState.mediaList. With a connected device it either binds
     * to the running service or sets device and casts directly. With no extras the screen starts
     * at position 0 with nothing loaded.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dmp_activity);
        UiUtils.setTransparentSystemBars(this);
        context = this;
        getViewBinding().layoutPlayerHeader.setVisibility(View.VISIBLE);
        getViewBinding().layoutMainHeader.setVisibility(View.GONE);
        getViewBinding().btnPremium.setVisibility(View.GONE);
        getViewBinding().btnSlideshowSettings.setVisibility(View.GONE);
        getViewBinding().btnSettings.setVisibility(View.GONE);
        getViewBinding().btnClose.setVisibility(View.VISIBLE);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar);
        playButton = (TextView) findViewById(R.id.btn_play);
        pauseButton = (TextView) findViewById(R.id.btn_pause);
        nextButton = (TextView) findViewById(R.id.btn_next);
        prevButton = (TextView) findViewById(R.id.btn_prev);
        rewindButton = (TextView) findViewById(R.id.btn_rewind);
        forwardButton = (TextView) findViewById(R.id.btn_forward);
        positionText = (TextView) findViewById(R.id.txt_position);
        durationText = (TextView) findViewById(R.id.txt_duration);
        progressFrame = (ProgressBar) findViewById(R.id.progress_frame);
        messageText = (TextView) findViewById(R.id.txt_message);
        adsContainer = (TemplateView) findViewById(R.id.ads_container);
        seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        alertHelper = new DialogHelper(this);
        castDialogHelper = new CustomDialogs(this);
        // This preloaded interstitial is the one shown before prev, next, stop, connect and
        // disconnect actions.
        AdsHelper.controller.loadInterstitial(this);
        // The native ad view becomes visible only once an ad loads and is hidden on failure.
        AdsHelper.controller.loadNative(this, new AdsHelper.AdsController.AdLoadCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                adsContainer.setVisibility(View.VISIBLE);
                templates.NativeTemplateStyle styles = new templates.NativeTemplateStyle.Builder().build();
                adsContainer.setStyles(styles);
                adsContainer.setNativeAd(nativeAd);
            }

            @Override
            public void onAdFailed() {
                adsContainer.setVisibility(View.GONE);
            }
        });


        Intent intent = getIntent();
        mediaList = AppState.mediaList;
        if (!mediaList.isEmpty()) {
            Log.e(tag, "onCreate: " + mediaList.size());
        }
        // Must exist before any bind, because both connection callbacks pass it to connectDevice.
        this.clientMessenger = new Messenger(new IncomingHandler());
        if (intent.getExtras() != null) {
            // Defaults to 0 when the extra is absent; the value must be a valid index into
            // mediaList.
            position = intent.getIntExtra("position", 0);
            if (mediaList != null && !mediaList.isEmpty()) {
                currentMedia = mediaList.get(position);
                mediaName = currentMedia.getMedia_name();
                AppState.selectedMedia = currentMedia;
                getViewBinding().txtTitle.setText("" + mediaName);

                if (AppState.connectedDevice == null) {
                    // Without a shared device there is no MediaPlayer and no service is bound, so
                    // button commands are dropped by sendMessage.
                    mediaPlayer = null;
                } else {
                    messageText.setVisibility(View.VISIBLE);
                    if (AppState.connectedDevice.getConnectedServiceNames().contains("Roku")) {
                        rewindButton.setVisibility(View.VISIBLE);
                        forwardButton.setVisibility(View.VISIBLE);
                        // Seeking by touch is disabled for Roku
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    } else {
                        rewindButton.setVisibility(View.GONE);
                        forwardButton.setVisibility(View.GONE);
                    }
                    mediaPlayer = AppState.connectedDevice.getCapability(MediaPlayer.class);

                    if (AppState.connectedDevice.isConnected()) {
                        if (UiUtils.isServiceRunning(context, ConnectionService.class)) {
                            UiUtils.logDebug("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent castIntent = new Intent(context, ConnectionService.class);
                            if (!serviceBound) {
                                // Flag 0 binds only to an instance that is already running, which
                                // the check above established; mediaServiceConnection then decides
                                // whether to resume or recast.
                                context.bindService(castIntent, mediaServiceConnection, 0);
                            }
                        } else {
                            UiUtils.logDebug("serviceStatus1234_isServiceRunning", "elseeee");
                            UiUtils.logDebug("serviceStatus1234_running", "stopping");
                            // Setting device here lets the playCast below get past its null check
                            // and start and bind the service.
                            device = AppState.connectedDevice;
                            updateConnectionViews();
                        }

                        // On the bind path device is still null at this point, so playCast returns
                        // at once and casting is left to mediaServiceConnection.
                        currentMedia = mediaList.get(position);
                        playCast(currentMedia, mediaList, position);
                    }
                }
            }
        } else {
            position = 0;
        }


        playButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(pauseClickListener);
        getViewBinding().btnClose.setOnClickListener(this.stopClickListener);
        getViewBinding().btnBack.setOnClickListener(this.stopClickListener);
        nextButton.setOnClickListener(this.nextClickListener);
        prevButton.setOnClickListener(this.prevClickListener);
        updateConnectionViews();
        getViewBinding().btnDisconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AdsHelper.controller.showInterstitial(VideoPlayActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        disconnectDevice();
                    }
                });

            }
        });
        getViewBinding().btnConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AdsHelper.controller.showInterstitial(VideoPlayActivity.this, false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        onConnectClick();
                    }
                });

            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (device != null && device.isConnected()) {
                    sendMessage(4, currentMedia);
                }
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (device != null && device.isConnected()) {
                    sendMessage(5, currentMedia);
                }
            }
        });

    }


    /**
     * Receives status codes from the service on the looper of the thread that created it, reading
     * payloads from "extra". Codes 1 and 9 mark playing; codes 2, 3, 4, 5 and 10 mark stopped;
     * each of these redraws the buttons.
     */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        IncomingHandler() {
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Code 1 also hides the progress indicator that code 13 shows.
                    isPlaying = true;
                    progressFrame.setVisibility(View.GONE);
                    UiUtils.logDebug("PREPARED1234", "77777");
                    togglePlayPause();
                    return;
                case 2:
                    isPlaying = false;
                    UiUtils.logDebug("PREPARED1234", "8888888");
                    togglePlayPause();
                    return;
                case 3:
                    isPlaying = false;
                    UiUtils.logDebug("PREPARED1234", "999999");
                    togglePlayPause();
                    // Code 3 also closes the screen after redrawing.
                    finish();
                    return;
                case 4:
                    isPlaying = false;
                    UiUtils.logDebug("PREPARED1234", "101010");
                    togglePlayPause();
                    return;
                case 5:
                    isPlaying = false;
                    UiUtils.logDebug("PREPARED1234", "121212");
                    togglePlayPause();
                    return;
                case 6:
                    // The value is read and discarded; no state changes.
                    message.getData().getSerializable("extra");
                    return;
                case 7:
                    UiUtils.logDebug("test1234123_baseDataBase", "play");
                    Object mediaExtra = message.getData().getSerializable("extra");
                    // Code 7 marks playing for any item whose type is not 2, but does not redraw
                    // the buttons.
                    if ((mediaExtra instanceof MediaModel) && ((MediaModel) mediaExtra).getMedia_type() != 2) {
                        isPlaying = true;
                    }
                    UiUtils.logDebug("PREPARED1234", "6666");
                    return;
                case 8:
                    isPlaying = false;
                    String reason = (String) message.getData().getSerializable("extra");
                    // Goes through stopAndFinish, which sends stop code 3 back when the device is
                    // connected and then closes.
                    stopAndFinish();
                    return;
                case 9:
                    isPlaying = true;
                    UiUtils.logDebug("PREPARED1234", "131313");
                    togglePlayPause();
                    return;
                case 10:
                    isPlaying = false;
                    UiUtils.logDebug("PREPARED1234", "141414");
                    togglePlayPause();
                    return;
                case 11:
                    Serializable current = message.getData().getSerializable("extra");
                    if (current instanceof MediaModel) {
                        UiUtils.logDebug("current53445_getMedia_type", String.valueOf(((MediaModel) current).getMedia_type()));
                    }
                    return;
                case 13:
                    progressFrame.setVisibility(View.VISIBLE);
                    return;
                case 16:
                    Object durationExtra = message.getData().getSerializable("extra");
                    // The duration and the seek bar range come from the same Integer; a null extra
                    // stores null in maxDuration and leaves the bar and label unchanged.
                    maxDuration = (Integer) durationExtra;
                    if (durationExtra != null) {
                        seekBar.setMax((Integer) durationExtra);
                        durationText.setText(UiUtils.formatDuration(((Integer) durationExtra)));
                        return;
                    }
                    return;
                case 17:
                    Object positionExtra = message.getData().getSerializable("extra");
                    // Position updates that are not Integers are ignored. The value goes straight
                    // to setProgress, so it must use the same unit as the max set by code 16. While
                    // the bar is dragged its thumb stays where the user puts it.
                    if (positionExtra instanceof Integer) {
                        positionText.setText(UiUtils.formatDuration(((Integer) positionExtra)));
                        UiUtils.logDebug(tag, "handleMessage: " + positionText.getText().toString()+" === "+" Duration "+ durationText.getText().toString());
                        if (!isSeeking) seekBar.setProgress(((Integer) positionExtra));
                    }
                    return;
                case 18:
                    // Shown when the device is lost. Yes stops the service, opens the videos list
                    // in StorageActivity and closes this screen. No also stops the service but
                    // stays, clearing the references and the shared device so the connect button
                    // shows again.
                    alertHelper.showDeviceDisconnectedDialog(context, new DialogHelper.DisconnectListener() {
                        @Override
                        public void onYes(Dialog dialog) {
                            try {
                                Intent intent = new Intent(context, ConnectionService.class);
                                context.stopService(intent);
                                Intent storageIntent = StorageActivity.createIntent(context, context.getString(R.string.menu_videos), "Videos");
                                context.startActivity(storageIntent);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNo(Dialog dialog) {
                            try {
                                isPlaying = false;
                                connectionService = null;
                                serviceBound = false;
                                AppState.connectedDevice = null;
                                Intent intent = new Intent(context, ConnectionService.class);
                                context.stopService(intent);
                                updateConnectionViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Dismisses every dialog this screen may own so none outlives it, then releases the service
     * binding.
     */
    public void onDestroy() {
        super.onDestroy();
        UiUtils.logDebug(tag, "onDestroy() is called");
        if (alertHelper != null) {
            alertHelper.dismissCurrentDialog();
        }
        if (castDialogHelper != null) {
            castDialogHelper.dismissDialog();
        }
        if (stopDialog != null) stopDialog.dismiss();
        // Whichever connection bound the service is released; unbinding the other one throws.
        for (ServiceConnection connection : new ServiceConnection[]{mediaServiceConnection, castServiceConnection}) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                UiUtils.logDebug(tag, "onDestroy: not bound");
            }
        }
    }

    private CustomDialogs castDialogHelper;

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        UiUtils.logDebug(tag, "onKeyDown: keyCode" + keyCode);
        UiUtils.logDebug(tag, "onKeyDown: event" + keyEvent.getKeyCode());
        UiUtils.logDebug(tag, "onKeyDown: event" + keyEvent.getAction());
        // The play-pause key only redraws the buttons from the current isPlaying. The event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            togglePlayPause();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public void onPause() {
        super.onPause();
        UiUtils.logDebug(tag, "onPause() was called");
    }

    public void onStop() {
        UiUtils.logDebug(tag, "onStop() was called");
        super.onStop();
    }

    /**
     * This does nothing if castDialogHelper has not been created in onCreate.
     */
    public void disconnectDevice() {
        if (castDialogHelper != null) {
            castDialogHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onNo(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onYes(Dialog dialog) {
                    // Stop code 3 goes with no payload. The shared device is disconnected and
                    // cleared, selectedMedia is reset, the buttons are redrawn, and the screen
                    // closes from the interstitial's callback.
                    sendMessage(3, null);
                    if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                        AppState.connectedDevice.disconnect();
                        AppState.connectedDevice = null;
                    }
                    AppState.selectedMedia = null;
                    updateConnectionViews();
                    dialog.dismiss();
                    AdsHelper.controller.showInterstitial(VideoPlayActivity.this, true, new AdsHelper.AdsController.ActionCallback() {
                        @Override
                        public void onAction() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts the service first so the flag-0 bind that follows has an instance to attach to;
     * castServiceConnection then completes setup. The bind is skipped when already bound, and any
     * exception is printed and swallowed.
     */
    public void startAndBindService() {
        try {
            UiUtils.logDebug("test12341231_onServiceStart", "onServiceStart");
            Intent intent = new Intent(context, ConnectionService.class);
            this.context.startService(intent);
            if (!this.serviceBound) {
                this.context.bindService(intent, this.castServiceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the service was already running: attaches the device and player from AppState and
     * reads the playing state saved in prefs. If the service is casting the same path as
     * currentMedia, its playlist, index and model replace this screen's and are pushed back
     * without a play command. For example, reopening item 2 while item 2 plays sends no code 7.
     */
    public ServiceConnection mediaServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            UiUtils.logDebug("serviceStatus1234_service_connection", "service_connection");
            connectionService = ((ConnectionService.LocalBinder) iBinder).getService();
            serviceMessenger = connectionService.getMessenger();

            device = AppState.connectedDevice;
            mediaPlayer = device == null ? null : device.getCapability(MediaPlayer.class);

            updateConnectionViews();

            connectionService.connectDevice(device, mediaPlayer, clientMessenger);
            UiUtils.logDebug("serviceStatus1234_mService", String.valueOf(connectionService));

            serviceBound = true;
            // Read from prefs so the buttons drawn at the end match the service before any status
            // message arrives on this binding.
            isPlaying = MyApplication.Companion.getApplicationInstance().getPrefs().isMediaPlaying();
            MediaModel casting = connectionService.getCurrentModel();
            // currentMedia must be non-null here; onCreate sets it before binding.
            if (casting != null && Objects.equals(casting.getMedia_path(), currentMedia.getMedia_path())) {
                mediaList = connectionService.getPlaylist();
                position = connectionService.getPlaylistIndex();
                currentMedia = connectionService.getCurrentModel();
                connectionService.setPlaylist(currentMedia, mediaList, position);
            } else {
                // Another item was chosen in the list: it is cast, as on the start path, so the
                // screen and the TV show the same item.
                playCast(currentMedia, mediaList, position);
            }

            UiUtils.logDebug("mediaModel1234_model", String.valueOf(currentMedia));
            if (currentMedia != null) {
                UiUtils.logDebug("PREPARED1234", "11111");
                togglePlayPause();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            UiUtils.logDebug("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            VideoPlayActivity.this.connectionService = null;
            VideoPlayActivity.this.serviceBound = false;
            VideoPlayActivity.this.serviceMessenger = null;
        }
    };

    /**
     * Returns at once without a device. Otherwise it records the list, index and item and stores
     * in prefs whether the type is 2. It then either starts and binds the service, where
     * castServiceConnection sends code 7, or updates the live service's playlist and sends code 7
     * with the item.
     */
    public void playCast(MediaModel model, List<MediaModel> list, int index) {
        if (device == null) return;
        mediaList = list;
        position = index;
        currentMedia = model;
        UiUtils.logDebug("serviceStatus1234_playCast", "playCast");
        MyApplication.Companion.getApplicationInstance().getPrefs().setServiceStartedFromImage(model.getMedia_type() == 2);
        if (connectionService == null && !this.serviceBound) {
            UiUtils.logDebug("serviceStatus1234_mService", "mService");
            startAndBindService();
        } else {
            UiUtils.logDebug("serviceStatus1234_else", "else");
            connectionService.setPlaylist(currentMedia, list, position);
            sendMessage(7, model);
        }

    }
}
