/*
 * Lists the device's audio from the media store, either as one entry per folder with a file count,
 * or as the files of one folder or of all folders. The host activity attaches first; it becomes
 * both the listener for toolbar actions and the callback for loading, title, back and empty-state
 * views. Each load runs LoadAudioTask, which fills the shared mediaItems field off the main
 * thread, publishes it to AppState and hands it to showMediaList. showMediaList picks the layout
 * and adapter and re-sorts the list by the saved preference. A file tap checks Wi-Fi and the cast
 * device before opening the player at that position.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AudioAdapter;

import com.castsdk.device.ConnectableDevice;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.VideoPlayActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import h5.AudioScreenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host activity drives this fragment through the callback interface it implements: layout
 * switches, sort requests, back navigation and replacement lists all come in that way.
 */
public class AudioFragment extends Fragment implements StorageActivity.MediaListCallback {
    String logTag = "AudioFragment";
    RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaItems;
    AudioAdapter adapter;
    private StorageActivity activity;
    /**
     * Layout mode for audio files: 102 shows them in a two-column grid and 101 in a single column.
     * Folder listings ignore it and always use two columns.
     */
    private int sortMode = 101;
    /**
     * Kind of listing shown: 3 for audio files and 6 for folders, matching the media_type that
     * queryAudioFiles sets on the models it builds.
     */
    private int mediaType = 3;
    private DialogHelper dialogHelper;
    AudioScreenCallback callback;
    LinearLayout noMediaLayout;
    TextView noMediaText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        mediaItems = new ArrayList<>();
        // activity is set in onAttach, which the fragment lifecycle runs before onCreateView, so
        // the helper never gets a null host here.
        dialogHelper = new DialogHelper(activity);
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = (LinearLayout) view.findViewById(R.id.linear_no_media);
        noMediaText = (TextView) view.findViewById(R.id.txt_not_media_found);

        // The first load starts only from the interstitial's action callback. It requests "ALL",
        // which queryAudioFiles answers with every audio file rather than with folders.
        AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                mediaType = 3;
                if (callback != null) {
                    callback.setLoading(true);
                }
                AudioFragment.LoadAudioTask loadTask = new AudioFragment.LoadAudioTask("ALL");
                loadTask.execute();
            }
        });

        return view;
    }

    @SuppressLint("LongLogTag")
    public void showMediaList(ArrayList<MediaModel> mediaItems, int mediaType, int sortmode) {
        this.mediaType = mediaType;
        if (mediaItems != null && !mediaItems.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            if (mediaType == 6) {
                // Show folder list in a grid view of 2 columns
                AppState.adIntervalCount = 6;
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new AudioAdapter(activity, mediaItems, 6, sortmode);
                adapter.setAlbumClickListener(folderClickListener);
                recyclerView.setAdapter(adapter);
            } else if (mediaType == 3) {
                AppState.adIntervalCount = 3;
                // Show list of audio files
                if (sortmode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                    adapter = new AudioAdapter(activity, mediaItems, 3, sortmode);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                    adapter = new AudioAdapter(activity, mediaItems, 3, sortmode);
                    recyclerView.setAdapter(adapter);
                }

                // Only file listings get the play listener; folder listings get the album listener
                // instead.
                adapter.setItemClickListener(playClickListener);

            }
            // The saved sort type is reapplied after every redraw, so a layout switch keeps the
            // user's order. sortMedia sorts the mediaItems field, and every caller here passes
            // that same list.
            int sort = MyApplication.Companion.getApplicationInstance().getPrefs().getAudioSortingType();
            sortMedia(sort);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a folder. After the interstitial, the title becomes the folder name, but only when
     * that name is non-null, non-empty and not the literal text "null". The folder's bucket id is
     * then loaded as a file listing.
     */
    AudioAdapter.AlbumClickListener folderClickListener = new AudioAdapter.AlbumClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onAlbumClick(int position, MediaModel mediaModel) {
            AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    if (mediaModel.getMedia_folder_name() != null &&
                            !mediaModel.getMedia_folder_name().isEmpty() &&
                            !mediaModel.getMedia_folder_name().equalsIgnoreCase("") &&
                            !mediaModel.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (callback != null) {
                            callback.setTitle("" + mediaModel.getMedia_folder_name());
                        }
                    }
                    if (callback != null) {
                        callback.setLoading(true);
                    }
                    LoadAudioTask loadTask = new LoadAudioTask(mediaModel.getBucket_id());
                    loadTask.execute();
                }
            });
        }
    };

    /**
     * Plays a tapped file. Wi-Fi is checked first, then whether a device is stored and either
     * connected or casting. Failing either check shows the matching dialog, and from the device
     * dialog the host can open its device picker.
     */
    AudioAdapter.ItemClickListener playClickListener = new AudioAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MediaModel mediaModel) {
            AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    if (UiUtils.isWifiConnected(activity)) {
                        ConnectableDevice connectedDevice = AppState.connectedDevice;
                        if (connectedDevice != null &&
                                (connectedDevice.isConnected() || AppState.castingActive)) {
                            // The position is the one the adapter reported for the tap. The player
                            // reads it as an index together with the list published in
                            // AppState.mediaList.
                            playVideo(position);
                        } else {
                            dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                }

                                @Override
                                public void onSearchDevice(Dialog dialog) {
                                    if (callback != null) {
                                        callback.openDeviceDialog();
                                    }
                                }
                            });

                        }


                    } else {
                        dialogHelper.showWifiDisconnectedDialog(activity, new DialogHelper.WifiListener() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                UiUtils.openWifiSettings(activity);
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Switches audio files to the single-column layout (101), reports the mode to the host, and
     * redraws the current list after the interstitial. Nothing happens while mediaItems is null.
     */
    @Override
    public void onSecondaryAction() {
        // Show Ad
        AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                if (mediaItems != null) {
                    sortMode = 101;
                    if (callback != null) {
                        callback.updateStatus(sortMode);
                    }
                    showMediaList(mediaItems, mediaType, sortMode);
                }
            }
        });
    }

    /**
     * Unlike the initial load, going back skips the interstitial and reloads every audio file
     * directly.
     */
    @Override
    public void handleBack() {
        mediaType = 3;
        if (callback != null) {
            callback.setLoading(true);
        }
        LoadAudioTask loadTask = new LoadAudioTask("ALL");
        loadTask.execute();
    }


    /**
     * Switches audio files to the two-column grid (102) in the same way as onSecondaryAction.
     * Folder listings stay in two columns regardless.
     */
    @Override
    public void onPrimaryAction() {
        // Show Ad
        AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                if (mediaItems != null) {
                    sortMode = 102;
                    if (callback != null) {
                        callback.updateStatus(sortMode);
                    }
                    showMediaList(mediaItems, mediaType, sortMode);
                }

            }
        });
    }

    @Override
    public void sortMedia() {
        if (dialogHelper != null) {
            // Show sort options
            dialogHelper.showSortByDialog(activity, mediaType, new DialogHelper.SortListener() {
                @Override
                public void onSortName(Dialog dialog) {
                    int sortMode_setPreferences = 1;
                    MyApplication.Companion.getApplicationInstance().getPrefs().setAudioSortingType(sortMode_setPreferences);
                    sortMedia(sortMode_setPreferences);
                }

                @Override
                public void onSortDateDesc(Dialog dialog) {
                    int sortMode_setPreferences = 3;
                    MyApplication.Companion.getApplicationInstance().getPrefs().setAudioSortingType(sortMode_setPreferences);
                    sortMedia(sortMode_setPreferences);
                }

                @Override
                public void onSortDate(Dialog dialog) {
                    int sortMode_setPreferences = 2;
                    MyApplication.Companion.getApplicationInstance().getPrefs().setAudioSortingType(sortMode_setPreferences);
                    sortMedia(sortMode_setPreferences);
                }
            });
        }

    }

    public void setCallback(AudioScreenCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the service-started preference flag before anything else. The player opens only if a
     * device is stored or casting is active; the extras mark the media as audio and pass the
     * tapped position.
     */
    private void playVideo(int position) {

        MyApplication.Companion.getApplicationInstance().getPrefs().setServiceStartedFromImage(true);
        if (AppState.connectedDevice != null || AppState.castingActive) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "audio");
            intent.putExtra("remoteorlocal", true);
            startActivity(intent);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class LoadAudioTask extends AsyncTask<Void, Integer, Void> {
        private String bucketId;

        LoadAudioTask(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Gives the field a fresh empty list on the main thread, so the identity check in the
            // delayed empty-state runnable can tell this load's list apart from a later one.
            mediaItems = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Load audio files in background
            mediaItems = queryAudioFiles(bucketId);
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When nothing was found, neither branch below runs, the refreshing state is left
            // untouched, and only the delayed empty-state check acts.
            if (mediaItems.size() > 0) {
                if (callback != null) {
                    callback.setRefreshing(false);
                }
                // Both shared references point at the same list object, so later in-place sorting
                // of mediaItems changes what AppState holds as well.
                AppState.mediaSelection = mediaItems;
                AppState.mediaList = mediaItems;
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);

                // "ALL" counts as a bucket id here, so both the initial load and the back load end
                // in a file listing with the back control visible.
                if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                    UiUtils.logDebug("service123_", String.valueOf(AppState.selectedMedia));
                    // Display audio files of this folder only
                    mediaType = 3;
                    if (callback != null) {
                        callback.setBackVisible(true);
                    }
                    // Opening a folder or reloading all files resets the layout to a single
                    // column. The folder branch below keeps the current sortMode instead.
                    sortMode = 101;
                    showMediaList(mediaItems, mediaType, sortMode);
                } else {
                    // Show folders
                    mediaType = 6;
                    if (callback != null) {
                        callback.setBackVisible(false);
                    }
                    showMediaList(mediaItems, mediaType, sortMode);
                }
            }

            // The empty state appears only after 1000 ms, and only if this load's list is still
            // the one held and still empty then, not a newer load's list reset for its query. The
            // handler is created in onPostExecute, so the check runs on the main thread.
            // Exceptions there are printed and ignored.
            final ArrayList<MediaModel> loaded = mediaItems;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ((mediaItems == loaded && mediaItems.isEmpty())) {
                            // list empty, show no data layout
                            if (callback != null) {
                                callback.setSearchVisible(false);
                                callback.setEmptyVisible(true);
                            }
                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);
                            noMediaText.setText(activity.getResources().getString(R.string.str_no_audio_found));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1 * 1000);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(final int sortType) {
        if (mediaItems != null) {
            try {
                Collections.sort(mediaItems, new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel o1, MediaModel o2) {
                        if (sortType == 1) {
                            UiUtils.logDebug(logTag, "compare: " + o1.getMedia_name() + " =  " + o2.getMedia_name());
                            return (o1.getMedia_name().compareToIgnoreCase(o2.getMedia_name()));
                        } else if (sortType == 2) {
                            if (o1.getDate() != null && !o1.getDate().isEmpty()) {
                                return (o1.getDate().compareToIgnoreCase(o2.getDate()));
                            } else {
                                return -1;
                            }
                        } else if (sortType == 3) {
                            if (o2.getDate() != null && !o2.getDate().isEmpty()) {
                                return (o2.getDate().compareToIgnoreCase(o1.getDate()));
                            }
                        }
                        return -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs a single media store query over external audio, newest first by date added, then walks
     * the rows once. With a null or empty bucket id it builds one folder model per distinct
     * bucket; otherwise it builds file models for rows whose bucket equals the id, or for every
     * row when the id is "ALL".
     */
    public ArrayList<MediaModel> queryAudioFiles(String bucketIdAudio) {


        ArrayList<MediaModel> audioList = new ArrayList<>();
        final ContentResolver contentResolver = activity.getContentResolver();
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final ArrayList<String> bucketNames = new ArrayList<>();
        final String orderBy = MediaStore.Audio.Media.DATE_ADDED;
        final String sortOrder = orderBy + " DESC";
        // A null cursor skips the loop, so the method returns an empty list.
        final Cursor cursor = contentResolver.query(uri, null, null, null, sortOrder);

        if (cursor != null) {
            try {
                // count advances only for files that are kept, so current_position is the index in
                // the returned list. For example, if the rows are kept, skipped, kept, the
                // positions are 0 and 1.
                int count = 0;
                while (cursor.moveToNext()) {
                    // Column indexes are looked up again for every row. Duration and size use
                    // getColumnIndexOrThrow, so a missing column throws; the catch below then ends
                    // the scan with whatever was collected.
                    final int bucketColumn = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID);
                    final int bucketPathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final int bucketNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME);
                    final int mediaNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    final int mediaIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    final int mediaMimeTypeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                    final int mediaAddDateColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                    final int mediaDurationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    final int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    final int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    String bucketId = cursor.getString(bucketColumn);
                    long mediaId = cursor.getLong(mediaIdColumn);
                    String mediaName = cursor.getString(mediaNameColumn);
                    String mediaFolderName = cursor.getString(bucketNameColumn);
                    String mediaPath = cursor.getString(bucketPathColumn);
                    String mediaAddDate = cursor.getString(mediaAddDateColumn);
                    String mediaMimeType = cursor.getString(mediaMimeTypeColumn);
                    String mediaDuration = cursor.getString(mediaDurationColumn);
                    String mediaArtist = cursor.getString(artistColumn);
                    String mediaSize = cursor.getString(sizeColumn);

                    // bucketNames ensures each bucket gets a single folder entry. Because rows
                    // arrive newest first, the folder's name, path and artist come from its most
                    // recently added file. The file count needs one extra count query per folder.
                    if ((bucketIdAudio == null || bucketIdAudio.isEmpty() || bucketIdAudio.equals(""))
                            && !bucketNames.contains(bucketId)) {
                        bucketNames.add(bucketId);
                        int fileCount = UiUtils.getQueryCount(activity, uri, MediaStore.Audio.Media.BUCKET_ID + " =?", bucketId);
                        MediaModel folderModel = new MediaModel();
                        folderModel.setMedia_type(6);
                        folderModel.setMedia_folder_name(mediaFolderName);
                        folderModel.setMedia_name(mediaName);
                        folderModel.setBucket_id(String.valueOf(bucketId));
                        folderModel.setMedia_path(mediaPath);
                        folderModel.setAudio_artist(mediaArtist);
                        folderModel.setNumber_of_files(String.valueOf(fileCount));
                        audioList.add(folderModel);
                    }

                    if (bucketIdAudio != null && !bucketIdAudio.isEmpty() &&
                            (bucketIdAudio.equals(bucketId) || bucketIdAudio.equalsIgnoreCase("ALL"))) {

                        // Whether this file is the one currently playing
                        boolean isPlaying = false;

                        if (AppState.receivedMediaData != null &&
                                mediaPath.equalsIgnoreCase(AppState.receivedMediaData.getMedia_path())) {
                            isPlaying = true;
                        } else if (AppState.selectedMedia != null &&
                                mediaPath.equalsIgnoreCase(AppState.selectedMedia.getMedia_path())) {
                            isPlaying = true;
                        }
                        MediaModel mediaModel = new MediaModel();
                        mediaModel.setMedia_type(3);
                        mediaModel.setCurrent_position(count);
                        mediaModel.setMedia_name(mediaName);
                        mediaModel.setMedia_folder_name(mediaFolderName);
                        mediaModel.setMedia_path(mediaPath);
                        mediaModel.setMedia_id(String.valueOf(mediaId));
                        mediaModel.setMedia_mime_type(mediaMimeType);
                        // A null duration, or one read as the text "null", becomes "00:00". That
                        // value excludes the file at the check further down.
                        if (mediaDuration != null && !mediaDuration.equalsIgnoreCase("null") ) {
                            mediaModel.setMedia_duration(UiUtils.formatElapsedTime(Long.parseLong(mediaDuration)));
                        } else {
                            mediaModel.setMedia_duration("00:00");
                        }

                        if (mediaSize != null && !mediaSize.equalsIgnoreCase("null") ) {
                            mediaModel.setMedia_size(UiUtils.formatFileSize(Long.parseLong(mediaSize)));
                        } else {
                            mediaModel.setMedia_size("00:00");
                        }
                        mediaModel.setAudio_artist(mediaArtist);
                        mediaModel.setDate(mediaAddDate);
                        // Files whose formatted duration is exactly "00:00" are left out, and so
                        // does not advance count.
                        if(!mediaModel.getMedia_duration().equals("00:00")){
                            audioList.add(mediaModel);
                            count++;
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception stops reading at that row and returns the partial list. The
                // finally block closes the cursor either way.
                UiUtils.logDebug("bucket1234_eeeeeeeee", String.valueOf(e));
            } finally {
                cursor.close();
            }
        }
        return audioList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (StorageActivity) context;
        activity.setMediaListener(this);
        setCallback(activity);
        activity.updateStatusViews(101);
        UiUtils.logDebug(logTag, "onAttach: " + context.getClass().getSimpleName());
        AppState.mediaList = null;
        AppState.mediaList = new ArrayList<>();
    }

    /**
     * Publishes the given list as the shared list and shows it with the current media type and
     * layout mode; it becomes the list that sorting and layout switches act on.
     */
    @Override
    public void showMediaList(ArrayList<MediaModel> mediaItems) {
        // Replacing the field before redrawing matters because sortMedia, onPrimaryAction and
        // onSecondaryAction all act on the field, not on a parameter.
        this.mediaItems = mediaItems;
        AppState.mediaList = mediaItems;
        this.showMediaList(mediaItems, mediaType, sortMode);
    }

    @Override
    public void onDestroyView() {
        // Dismisses any dialog still showing so it does not outlive the fragment's view.
        super.onDestroyView();
        if (dialogHelper != null) {
            dialogHelper.dismissCurrentDialog();
        }
    }
}
