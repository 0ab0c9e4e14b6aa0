/*
 * Lists the device's videos from MediaStore, first as one entry per folder (bucket) and then as
 * the videos of a chosen folder, and sends a tapped video to a connected TV through
 * VideoPlayActivity. The hosting StorageActivity drives the fragment through MediaListCallback
 * (back, sort, layout switches, an external list) and receives UI updates through
 * AudioScreenCallback, both wired in onAttach. Each load runs in LoadVideosTask: loadVideos
 * queries in the background, then onPostExecute publishes the result to AppState and calls
 * showVideos, which builds a fresh MediaGridAdapter and re-applies the saved sort. The fields
 * videoList, displayType and viewMode are shared by all these paths. onAttach must run before
 * onViewCreated, because the dialogs and the first load use the activity it stores.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.VideoPlayActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.models.ReceivedMediaData;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import app.adapter.MediaGridAdapter;

import h5.AudioScreenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoFragment extends Fragment implements StorageActivity.MediaListCallback {
    String TAG = "VideoFragment";
    /**
     * Set in onAttach by casting the context, so attaching to any other host throws
     * ClassCastException; used for resources, the content resolver, dialogs and intents.
     */
    StorageActivity activity;
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> videoList;
    /**
     * The host activity, registered in onAttach; every call on it is null-checked.
     */
    AudioScreenCallback listener;
    RecyclerView recyclerView;
    /**
     * Either 101 or 102: onSecondaryAction sets 101 and onPrimaryAction sets 102; in the file view
     * it chooses one column (101) or two (102).
     */
    private int viewMode = 101;
    /**
     * 7 while folder entries are shown, 1 while a folder's files are shown; written by showVideos
     * and onPostExecute.
     */
    private int displayType = 7;
    /**
     * Replaced on every showVideos call; sortVideos notifies it after reordering.
     */
    MediaGridAdapter adapter;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * Null until onViewCreated, which is why sortMedia and onDestroyView check it.
     */
    private DialogHelper dialogHelper;

    /**
     * Stores the video-always-in-TV preference before the check, so it is saved even when nothing
     * is launched. VideoPlayActivity starts only if a device is known or casting is active; the
     * adapter position is passed on with fixed media-type and remote flags.
     */
    private void playVideo(int position) {
        MyApplication.Companion.getApplicationInstance().getPrefs().setVideoAlwaysInTv(true);

        if (AppState.connectedDevice != null || AppState.castingActive) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "video");
            intent.putExtra("remoteorlocal", true);
            startActivity(intent);
        }
    }

    @Override
    public void showMediaList(ArrayList<MediaModel> mediaModels) {
        // The passed list becomes the one that sorting and layout switches act on.
        videoList = mediaModels;
        // AppState.mediaList gets the same list object, then the current display type and view
        // mode are re-applied to it.
        AppState.mediaList = mediaModels;
        showVideos(mediaModels, displayType, viewMode);
    }

    @Override
    public void onPrimaryAction() {
        // Switches to view mode 102 and redraws the current list; nothing happens if videoList is
        // null. The work runs inside the callback handed to showInterstitial.
        AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                if (videoList != null) {
                    viewMode = 102;
                    if (listener != null)
                        listener.updateStatus(viewMode);
                    showVideos(videoList, displayType, viewMode);
                }
            }
        });

    }

    @Override
    public void sortMedia() {
        // Each choice saves its sort code before sorting, so showVideos re-applies it on every
        // later rebuild: 1 is by name, 2 is by date ascending, 3 is by date descending.
        if (dialogHelper != null) {
            dialogHelper.showSortByDialog(activity, displayType, new DialogHelper.SortListener() {
                @Override
                public void onSortName(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setVideoSortingType(1);
                    sortVideos(1);
                }

                @Override
                public void onSortDateDesc(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setVideoSortingType(3);
                    sortVideos(3);
                }

                @Override
                public void onSortDate(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setVideoSortingType(2);
                    sortVideos(2);
                }
            });
        }
    }

    @Override
    public void handleBack() {
        // Returns to the folder view by restoring the videos title, resetting displayType to 7,
        // showing loading and reloading with an empty bucket id, which makes loadVideos build
        // folder entries.
        if (listener != null) {
            listener.setTitle("" + activity.getResources().getString(R.string.menu_videos));
        }
        displayType = 7;
        if (listener != null)
            listener.setLoading(true);
        new LoadVideosTask("").execute();
    }

    /**
     * Opens a folder: the title is set to the folder name and its bucket id is loaded; because
     * that id is non-empty, onPostExecute switches to displayType 1.
     */
    MediaGridAdapter.AlbumClickListener folderClickListener = new MediaGridAdapter.AlbumClickListener() {
        @Override
        public void onAlbumClick(int position, MediaModel data) {
            AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    // The name is used only if it is not null, not empty and not the text "null"
                    // in any letter case; otherwise the previous title stays.
                    if (data.getMedia_folder_name() != null && !data.getMedia_folder_name().isEmpty() && !data.getMedia_folder_name().equalsIgnoreCase("") && !data.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (listener != null)
                            listener.setTitle("" + data.getMedia_folder_name());
                    }
                    UiUtils.logDebug(TAG, "bucket_listener: " + data.getBucket_id());
                    if (listener != null)
                        listener.setLoading(true);
                    new LoadVideosTask(data.getBucket_id()).execute();
                }
            });
        }
    };

    /**
     * Tapping a video checks Wi-Fi first and a device second. With both in place it plays. With
     * Wi-Fi but no usable device it offers a device search. Without Wi-Fi it offers the Wi-Fi
     * settings.
     */
    MediaGridAdapter.ItemClickListener videoClickListener = new MediaGridAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MediaModel data) {
            AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    if (UiUtils.isWifiConnected(activity)) {
                        // Needs a non-null connectedDevice that is connected or casting; playVideo
                        // then applies its own check again before launching.
                        if (AppState.connectedDevice != null && (AppState.connectedDevice.isConnected() || AppState.castingActive)) {
                            playVideo(position);
                        } else {
                            dialogHelper.showDeviceConnectionDialog(activity, activity.getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                }

                                @Override
                                public void onSearchDevice(Dialog dialog) {
                                    if (listener != null)
                                        listener.openDeviceDialog();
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

    @Override
    public void onSecondaryAction() {
        // Mirror of onPrimaryAction: switches to view mode 101, which gives a single column in the
        // file view, and redraws the current list.
        AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                if (videoList != null) {
                    viewMode = 101;
                    if (listener != null)
                        listener.updateStatus(viewMode);
                    showVideos(videoList, displayType, viewMode);
                }
            }
        });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment and the activity are wired both ways here: the activity receives
        // MediaListCallback calls, and the fragment gets the activity as its AudioScreenCallback.
        activity = (StorageActivity) context;
        activity.setMediaListener(this);
        setListener(activity);
        // 101 matches the initial viewMode, so the activity's status views agree with the layout.
        activity.updateStatusViews(101);
        UiUtils.logDebug(TAG, "onAttach: " + context.getClass().getSimpleName());
        // Both branches leave AppState.mediaList as a new empty list, so a list left by an earlier
        // screen is dropped on every attach.
        if (AppState.mediaList != null) {
            AppState.mediaList = null;
            AppState.mediaList = new ArrayList<>();
        } else {
            AppState.mediaList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open dialog so it does not outlive the view it was shown for.
        if (dialogHelper != null) {
            dialogHelper.dismissCurrentDialog();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up before the first load is started, because onPostExecute and its
        // delayed check use recyclerView, noMediaLayout and noMediaText.
        videoList = new ArrayList<>();
        dialogHelper = new DialogHelper(activity);
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);

        // The first load uses an empty bucket id, so the screen opens on the folder entries.
        AdsHelper.controller.showInterstitial(activity, false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                displayType = 7;
                if (listener != null)
                    listener.setLoading(true);
                new LoadVideosTask("").execute();
            }
        });
    }

    /**
     * Runs onPreExecute on the UI thread, then doInBackground off it, then onPostExecute back on
     * the UI thread. The bucket id selects folder entries (empty), one bucket, or "ALL".
     */
    @SuppressLint("StaticFieldLeak")
    class LoadVideosTask extends AsyncTask<Void, Integer, Void> {
        private String bucketId;

        LoadVideosTask(String bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            // The loaded list replaces the field as a whole; the UI reads it in onPostExecute.
            videoList = loadVideos(bucketId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A non-empty result is published to AppState. An empty bucket id means folder
            // entries, anything else means a file list.
            if (videoList.size() > 0) {
                if (listener != null)
                    listener.setRefreshing(false);
                AppState.mediaSelection = videoList;
                AppState.mediaList = videoList;
                recyclerView.setVisibility(View.VISIBLE);
                noMediaLayout.setVisibility(View.GONE);
                // A non-empty id, "ALL" included, shows files with the back button; an empty id
                // shows folders without it.
                if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                    UiUtils.logDebug("service123_", String.valueOf(AppState.selectedMedia));
                    displayType = 1;
                    if (listener != null)
                        listener.setBackVisible(true);
                    showVideos(videoList, displayType, viewMode);
                } else {
                    displayType = 7;
                    if (listener != null)
                        listener.setBackVisible(false);
                    showVideos(videoList, displayType, viewMode);
                }
            }

            // The empty state is checked one second later, and only while videoList is still this
            // load's list, so a newer load, running or done, prevents the empty view. Any
            // exception here is swallowed.
            final ArrayList<MediaModel> loaded = videoList;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (videoList == loaded && videoList.isEmpty()) {
                            if (listener != null) {
                                listener.setSearchVisible(false);
                                listener.setEmptyVisible(true);
                            }
                            recyclerView.setVisibility(View.GONE);
                            noMediaLayout.setVisibility(View.VISIBLE);
                            noMediaText.setText(activity.getResources().getString(R.string.str_no_video_found));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Until doInBackground finishes, videoList is this empty list, so a sort or a layout
            // switch in that window acts on nothing.
            videoList = new ArrayList<>();
        }
    }

    // Without a bucket id one entry per video folder is returned, otherwise the videos of that bucket (or of all buckets for "ALL").
    @SuppressLint("InlinedApi")
    public ArrayList<MediaModel> loadVideos(String bucketId) {
        ArrayList<MediaModel> modelArrayList = new ArrayList<>();
        ContentResolver cr = activity.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ArrayList<String> arrayList = new ArrayList<>();
        int k = 0;
        // A null projection returns every column. Rows come newest first by date_added, so a
        // folder entry takes the path and thumbnail of its newest video, and files arrive in that
        // order before the saved sort is applied.
        Cursor cursor = cr.query(uri, null, null, null, "date_added DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Indexes are looked up again for every row. The five getColumnIndexOrThrow
                    // calls throw IllegalArgumentException for a missing column, and the catch
                    // below then ends the scan.
                    int bucketColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    int folderNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                    int nameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                    int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    int mime_typeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                    int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                    // This is the same DATA column as column, so media_thumb ends up holding the
                    // file path.
                    int thumbnailPath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                    int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);
                    int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);

                    String bucketValue = cursor.getString(bucketColumn);
                    long videoId = cursor.getLong(idIndex);
                    String videoName = cursor.getString(nameIndex);
                    UiUtils.logDebug(TAG, "getVideosOrDir: " + folderNameIndex);
                    String folderName = cursor.getString(folderNameIndex);
                    String path = cursor.getString(column);
                    String videoThumbnailPath = cursor.getString(thumbnailPath);
                    String dateValue = cursor.getString(dateColumn);
                    String mimeType = cursor.getString(mime_typeIndex);
                    String videoDuration = cursor.getString(durationColumn);
                    String videoSize = cursor.getString(sizeColumn);
                    String videoWidth = cursor.getString(widthColumn);
                    String videoHeight = cursor.getString(heightColumn);


                    // Folder mode: arrayList remembers the bucket ids already seen, so only the
                    // first (newest) row of each bucket makes an entry. Its file count comes from
                    // a separate count query for that bucket. Example: rows from buckets A, B, A
                    // give two entries, A's built from the first row.
                    if (bucketId == null || bucketId.isEmpty()) {
                        if (!arrayList.contains(bucketValue)) {
                            arrayList.add(bucketValue);
                            int videoCount = UiUtils.getQueryCount(activity, uri, MediaStore.Video.Media.BUCKET_ID + " =?", bucketValue);
                            MediaModel mediaModel = new MediaModel();
                            mediaModel.setMedia_type(7);
                            mediaModel.setMedia_folder_name(folderName);
                            mediaModel.setBucket_id(String.valueOf(bucketValue));
                            mediaModel.setMedia_path(path);
                            mediaModel.setMedia_thumb(String.valueOf(videoThumbnailPath));
                            mediaModel.setNumber_of_files(String.valueOf(videoCount));
                            modelArrayList.add(mediaModel);
                        }
                    }
                    if (bucketId != null && !bucketId.isEmpty()) {
                        // File mode: a row is taken when its bucket matches the id exactly, or for
                        // every row when the id is "ALL" in any letter case.
                        if (bucketId.equals(bucketValue) || bucketId.equalsIgnoreCase("ALL")) {
                            ReceivedMediaData data = AppState.receivedMediaData;
                            boolean isSameFile = data != null && path.equalsIgnoreCase(data.getMedia_path());

                            MediaModel selectedMedia = AppState.selectedMedia;
                            boolean isSame = selectedMedia != null && path.equalsIgnoreCase(selectedMedia.getMedia_path());

                            UiUtils.logDebug("convertMili123_str", k + "  :  " + videoWidth + "*" + videoHeight);
                            MediaModel model = new MediaModel();
                            model.setMedia_type(1);
                            // k rises only for rows that are added, so current_position runs 0, 1,
                            // 2 in list order.
                            model.setCurrent_position(k);
                            model.setMedia_name(videoName);
                            model.setMedia_folder_name(folderName);
                            model.setMedia_path(path);
                            model.setMedia_thumb(String.valueOf(videoThumbnailPath));
                            model.setMedia_id(String.valueOf(videoId));
                            model.setMedia_mime_type(mimeType);
                            // The raw duration string is parsed as a long; a non-numeric value
                            // throws NumberFormatException, which ends the scan. A missing value
                            // or the text "null" becomes "00:00".
                            if (videoDuration != null && !videoDuration.equalsIgnoreCase("null"))
                                model.setMedia_duration(UiUtils.formatElapsedTime(Long.parseLong(videoDuration)));
                            else
                                model.setMedia_duration("00:00");

                            // The size goes through the same parse-and-fallback, with "00:00" as
                            // its fallback too.
                            if (videoSize != null && !videoSize.equalsIgnoreCase("null"))
                                model.setMedia_size(UiUtils.formatFileSize(Long.parseLong(videoSize)));
                            else
                                model.setMedia_size("00:00");

                            model.setDate(dateValue);
                            modelArrayList.add(model);
                            k++;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops the loop and is only logged, so the rows collected so far
                // are still returned; finally closes the cursor on both paths.
                UiUtils.logDebug("bucket1234_eeeeeeeee", String.valueOf(e));
            } finally {
                cursor.close();
            }
        }
        return modelArrayList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortVideos(int sortType) {
        if (videoList != null) {
            try {
                // The list is sorted in place. A comparator exception leaves it as far as the sort
                // got, and the adapter is still notified afterwards. A missing name or date counts
                // as the lowest; folder entries have neither a media name nor a date, so they go
                // by their folder name and keep their order in a date sort.
                Comparator<String> byText = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
                Collections.sort(videoList, new Comparator<MediaModel>() {
                    public int compare(MediaModel a1, MediaModel a2) {
                        if (sortType == 1) {
                            UiUtils.logDebug(TAG, "compare: " + a1.getMedia_name() + " =  " + a2.getMedia_name());
                            return byText.compare(a1.getMedia_name() != null ? a1.getMedia_name() : a1.getMedia_folder_name(),
                                    a2.getMedia_name() != null ? a2.getMedia_name() : a2.getMedia_folder_name());
                        } else if (sortType == 2) {
                            return byText.compare(a1.getDate(), a2.getDate());
                        } else if (sortType == 3) {
                            return byText.compare(a2.getDate(), a1.getDate());
                        }
                        // Reached for any sort code other than 1 to 3.
                        return -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter built in showVideos was given this list reference, so it is notified
            // even after a failed sort.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("LongLogTag")
    public void showVideos(ArrayList<MediaModel> videoList, int displayType, int viewMode) {
        this.displayType = displayType;
        if (videoList != null && !videoList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            // Folder view: a two-column grid, adapter mode 5, the folder click listener and an ad
            // interval of 7.
            if (displayType == 7) {
                AppState.adIntervalCount = 7;
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new MediaGridAdapter(activity, videoList, 5, viewMode);

                adapter.setAlbumClickListener(folderClickListener);
                recyclerView.setAdapter(adapter);
            } else if (displayType == 1) {
                AppState.adIntervalCount = 1;
                if (viewMode == 102) {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                }
                adapter = new MediaGridAdapter(activity, videoList, 2, viewMode);

                adapter.setItemClickListener(videoClickListener);
                recyclerView.setAdapter(adapter);
            }
            // The saved sort code is applied after every rebuild, so a new adapter shows the order
            // the user last chose.
            int sortBy = MyApplication.Companion.getApplicationInstance().getPrefs().getVideoSortingType();
            sortVideos(sortBy);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Called from onAttach with the host activity; every use of the listener checks it for null
     * first.
     */
    public void setListener(AudioScreenCallback listener) {
        this.listener = listener;
    }

}
