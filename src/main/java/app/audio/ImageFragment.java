/*
 * Lists the device's images from the MediaStore inside a StorageActivity, first as one entry per
 * album (bucket) and then, after an album is picked, as that album's images. Every load runs
 * through ImageLoadTask: its background step calls loadMediaItems, and its result step stores the
 * list in mediaList and AppState and hands it to showMedia. showMedia builds a MediaGridAdapter
 * for the current mediaType and reapplies the saved sort order. The host drives view mode, sorting
 * and back navigation through the MediaListCallback methods, and receives titles, loading and
 * empty states through AudioScreenCallback. Clicks, view-mode switches and the first load act only
 * from the callback of AdsHelper's interstitial.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.act.ImagePlayerActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;

import app.adapter.MediaGridAdapter;

import h5.AudioScreenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registers itself with the host in onAttach, so the host must be a StorageActivity that also
 * implements AudioScreenCallback; any other context fails the cast there.
 */
public class ImageFragment extends Fragment implements StorageActivity.MediaListCallback {
    /**
     * Created in onViewCreated, so it is null before the view exists; sortMedia checks for that.
     */
    DialogHelper dialogHelper;
    String logTag= "ImageFragment";
    /**
     * The host activity, set in onAttach; every use checks it for null.
     */
    AudioScreenCallback listener;
    /**
     * Replaced on each showMedia call for a known type; sortMediaList notifies it after
     * reordering.
     */
    MediaGridAdapter adapter;
    /**
     * The list currently shown and sorted. ImageLoadTask swaps it for an empty list before loading
     * and assigns it from its background thread, and showMediaList replaces it from the host.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    // 101 = list, 102 = grid
    private int viewMode = 101;
    // 5 = albums, 2 = images of one album
    private int mediaType = 5;
    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    TextView noMediaText;
    /**
     * Runs after the interstitial. Without Wi-Fi it offers the Wi-Fi settings. With Wi-Fi it asks
     * for a device when there is none, or when the known one is not connected and no casting is
     * active; otherwise it opens the player at the tapped position.
     */
    MediaGridAdapter.ItemClickListener imageClickListener = new MediaGridAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MediaModel model) {
            AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    if (UiUtils.isWifiConnected(requireActivity())) {
                        // For example, a device that reports not connected while castingActive is
                        // true passes this check and reaches openImagePlayer.
                        if (AppState.connectedDevice == null || (!AppState.connectedDevice.isConnected() && !AppState.castingActive))  {
                            dialogHelper.showDeviceConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onSearchDevice(final Dialog dialog) {
                                    // The dialog does no searching itself; the host opens its own
                                    // device dialog.
                                    if (listener !=null) listener.openDeviceDialog();
                                }
                                @Override
                                public void onCancel(final Dialog dialog) {

                                }
                            });
                            return;
                        }
                        openImagePlayer(position);

                    } else {
                        dialogHelper.showWifiDisconnectedDialog(requireActivity(), new DialogHelper.WifiListener() {
                            @Override
                            public void onGoToSettings(Dialog dialog) {
                                UiUtils.openWifiSettings(requireActivity());
                            }
                        });

                    }
                }
            });

        }
    };


    /**
     * Checks the connection again on its own, so a call without a device or an active cast does
     * nothing. The player receives only the position and fixed extras, not the list.
     */
    private void openImagePlayer(int position) {
        if (AppState.connectedDevice !=null || AppState.castingActive) {
            Intent intent;
            intent = new Intent(requireActivity(), ImagePlayerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", false);
            startActivity(intent);
        }
    }

    /**
     * Opens an album after the interstitial: it sets the title from the folder name when that name
     * is usable, then reloads with the album's bucket id, which makes ImageLoadTask switch
     * mediaType to 2.
     */
    MediaGridAdapter.AlbumClickListener folderClickListener = new MediaGridAdapter.AlbumClickListener() {
        @Override
        public void onAlbumClick(int position, MediaModel album) {
            AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    // A folder name stored as the text null, in any case, counts as missing, so
                    // the title stays as it was.
                    if (album.getMedia_folder_name() != null && !album.getMedia_folder_name().isEmpty() && !album.getMedia_folder_name().equalsIgnoreCase("") && !album.getMedia_folder_name().equalsIgnoreCase("null")) {
                        if (listener != null)
                            listener.setTitle(album.getMedia_folder_name() + "");
                    }
                    if (listener != null) listener.setLoading(true);
                    new ImageLoadTask(album.getBucket_id()).execute();

                }
            });
        }
    };


    @Override
    public void showMediaList(ArrayList<MediaModel> list) {
        // The shared list is replaced and redrawn with the current type and view mode; it becomes
        // the list that sorting and view switches act on.
        mediaList = list;
        AppState.mediaList = list;
        showMedia(list, mediaType, viewMode);
    }

    /**
     * Switches to grid mode (102), tells the host, and redraws; with no list loaded yet the mode
     * is left unchanged.
     */
    @Override
    public void onPrimaryAction() {

        AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                if ((mediaList != null )) {
                    viewMode = 102;
                    if (listener != null) listener.updateStatus(viewMode);
                    showMedia(mediaList, mediaType, viewMode);
                }
            }
        });
    }

    /**
     * Saves the chosen order before sorting, so every later showMedia call reapplies it. The codes
     * are 1 for name, 2 for date ascending and 3 for date descending.
     */
    @Override
    public void sortMedia() {
        if (dialogHelper != null) {
            dialogHelper.showSortByDialog(requireActivity(), mediaType, new DialogHelper.SortListener() {
                @Override
                public void onSortName(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setImageSortingType(1);
                    sortMediaList(1);
                }

                @Override
                public void onSortDateDesc(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setImageSortingType(3);
                    sortMediaList(3);
                }

                @Override
                public void onSortDate(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setImageSortingType(2);
                    sortMediaList(2);
                }
            });
        }
    }

    /**
     * Returns to the album list: it restores the images title and reloads with an empty bucket id.
     * Unlike the other actions, it shows no interstitial first.
     */
    @Override
    public void handleBack() {
        if (listener != null)
            listener.setTitle(requireActivity().getResources().getString(R.string.menu_images) + "");
        // Set at once, because ImageLoadTask sets it again only when the reload finds albums; on
        // an empty result the type still stays 5.
        mediaType = 5;
        if (listener != null) listener.setLoading(true);
        new ImageLoadTask("").execute();

    }

    /**
     * Counterpart of onPrimaryAction for list mode (101).
     */
    @Override
    public void onSecondaryAction() {

        AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                if (mediaList != null) {
                    viewMode = 101;
                    if (listener != null) listener.updateStatus(viewMode);
                    showMedia(mediaList, mediaType, viewMode);
                }
            }
        });

    }

    /**
     * The 101 sent to the host matches the initial viewMode. AppState.mediaList is reset to a
     * fresh empty list, so no list from an earlier screen is kept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        StorageActivity activity = (StorageActivity) context;
        activity.setMediaListener(this);
        setListener(activity);
        activity.updateStatusViews(101);
        UiUtils.logDebug(logTag, "onAttach: " + context.getClass().getSimpleName());
        AppState.mediaList =null;
        AppState.mediaList =new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog DialogHelper still shows, so none outlives the view.
        if (dialogHelper != null) dialogHelper.dismissCurrentDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The view lookups and the DialogHelper must exist before the first load, because
     * onPostExecute and showMedia use them. The first load lists albums (empty bucket id) and
     * starts only from the interstitial's callback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.logDebug(logTag, "onCreateView: ");
        dialogHelper = new DialogHelper(requireActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        noMediaText = view.findViewById(R.id.txt_not_media_found);
        AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
            @Override
            public void onAction() {
                mediaType = 5;
                if (listener != null) listener.setLoading(true);
                new ImageLoadTask("").execute();
            }
        });

    }


    /**
     * Records mediaType even when the list is empty. Albums always use two columns and get
     * layoutMode only through the adapter; images use three columns in grid mode (102) and one
     * otherwise. adIntervalCount is set to the type value, 5 or 2. A type other than 5 or 2 makes
     * the view visible but keeps the old adapter. An empty or null list only hides the
     * RecyclerView; the empty-state layout comes from ImageLoadTask's delayed check.
     */
    @SuppressLint("LongLogTag")
    public void showMedia(ArrayList<MediaModel> list, int mediaType, int layoutMode) {
        this.mediaType = mediaType;
        if (list != null && !list.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            if (mediaType == 5) {
                AppState.adIntervalCount = 5;
                recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                adapter = new MediaGridAdapter(requireActivity(), list, 5, layoutMode);
                adapter.setAlbumClickListener(folderClickListener);
                recyclerView.setAdapter(adapter);
            } else if (mediaType == 2) {
                AppState.adIntervalCount = 2;
                if (layoutMode == 102)
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
                else
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
                adapter = new MediaGridAdapter(requireActivity(), list, 2, layoutMode);
                adapter.setItemClickListener(imageClickListener);
                recyclerView.setAdapter(adapter);
            }
            // In every call shown, list is mediaList, so this sorts the same list object that was
            // passed to the adapter.
            sortMediaList(MyApplication.Companion.getApplicationInstance().getPrefs().getImageSortingType());
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void setListener(AudioScreenCallback listener) {
        this.listener = listener;
    }

    /**
     * Sorts mediaList in place by the codes 1, 2 or 3, then notifies the adapter. Dates are the
     * DATE_ADDED text from loadMediaItems and are compared as text, ignoring case. An exception
     * from the sort is printed, and the adapter is still notified.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void sortMediaList(final int sortMode) {
        if (mediaList == null || mediaList.isEmpty()) return;
        try {
            // A missing name or date counts as the lowest. Albums have neither a media name nor a
            // date, so they go by their folder name and keep their order in a date sort.
            Comparator<String> byText = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
            Collections.sort(mediaList, new Comparator<MediaModel>() {
                @Override
                public int compare(MediaModel o1, MediaModel o2) {
                    if (sortMode == 1) {
                        UiUtils.logDebug(logTag, "compare: " + o1.getMedia_name() + " =  " + o2.getMedia_name());
                        // Example: beach.jpg comes before Cat.jpg because case is ignored. An
                        // image without a name falls back to its folder name.
                        return byText.compare(o1.getMedia_name() != null ? o1.getMedia_name() : o1.getMedia_folder_name(),
                                o2.getMedia_name() != null ? o2.getMedia_name() : o2.getMedia_folder_name());
                    } else if (sortMode == 2) {
                        return byText.compare(o1.getDate(), o2.getDate());
                    } else if (sortMode == 3) {
                        // The swapped arguments give the descending order.
                        return byText.compare(o2.getDate(), o1.getDate());
                    }
                    return -1;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

  /**
   * Each execute starts an independent load. The load that assigns mediaList last is the one the
   * fragment keeps, and the delayed empty check tests for that.
   */
  @SuppressLint("StaticFieldLeak")
  class ImageLoadTask extends AsyncTask<Void, Integer, Void> {
      private String bucketId;

      ImageLoadTask(String bucketId) {
          this.bucketId = bucketId;
      }

      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          // The old list is dropped at once, so sortMediaList returns early while a load is
          // running.
          mediaList = new ArrayList<>();
      }

      @Override
      protected Void doInBackground(Void... voids) {
          // Assigned on the background thread and read in onPostExecute, after AsyncTask has
          // returned to the main thread.
          mediaList = loadMediaItems(bucketId);
          return null;
      }

      @Override
      protected void onPostExecute(Void unused) {
          super.onPostExecute(unused);
          // Nothing is shown once the user has left the screen.
          if (!isAdded()) return;
          // An empty result leaves the screen unchanged here; the delayed check below shows the
          // empty state.
          if (mediaList.size()>0) {
              if (listener != null) listener.setRefreshing(false);
              recyclerView.setVisibility(View.VISIBLE);
              noMediaLayout.setVisibility(View.GONE);
              AppState.mediaSelection = mediaList;
              AppState.mediaList =mediaList;
              // A non-empty bucket id means one album's images, or all images for ALL, so the type
              // becomes 2. Both branches hide the back control.
              if (bucketId != null && !bucketId.equalsIgnoreCase("")) {
                  mediaType = 2;
                  if (listener != null) listener.setBackVisible(false);
                  showMedia(mediaList, mediaType, viewMode);
              } else {
                  mediaType = 5;
                  if (listener != null) listener.setBackVisible(false);
                  showMedia(mediaList, mediaType, viewMode);
              }
          }


          // Runs one second later on the main thread, and acts only if mediaList is still this
          // load's list, which a newer load, running or done, replaces. The catch covers the
          // fragment having been detached meanwhile, when getResources throws.
          final ArrayList<MediaModel> loaded = mediaList;
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  try {
                      if (mediaList == loaded && mediaList.isEmpty()) {
                          if (listener != null)listener.setSearchVisible(false);
                          recyclerView.setVisibility(View.GONE);
                          noMediaLayout.setVisibility(View.VISIBLE);
                          if (listener != null) listener.setEmptyVisible(true);
                          noMediaText.setText(getResources().getString(R.string.str_no_image_found));
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
          }, 1000);

      }
  }

    /**
     * With an empty or null bucketId this returns one album entry per distinct bucket; otherwise
     * it returns the images of that bucket, or of every bucket when bucketId is "ALL" (any case).
     * Runs on the background thread of ImageLoadTask, through the application, as the fragment
     * may be detached meanwhile.
     */
    public ArrayList<MediaModel> loadMediaItems(String bucketId) {

        ArrayList<MediaModel> list = new ArrayList<>();
        final ContentResolver contentResolver = MyApplication.Companion.getApplicationInstance().getContentResolver();
        ArrayList<String> tempList = new ArrayList<>();
        // Only a list of column names. The query passes null as its projection, so all columns
        // come back, and these names are used to find their indices.
        final String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DATE_ADDED,


        };
        // Rows come sorted by latest DATE_TAKEN first. The first row of each bucket therefore
        // supplies the album's folder name, path and thumbnail.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {
            try {
                // Counts matching images only, giving each one its position in the returned list.
                int col = 0;
                while (cursor.moveToNext()) {
                    int media_folder_id = cursor.getColumnIndex(projection[1]);
                    int name = cursor.getColumnIndex(projection[3]);
                    int folder_name = cursor.getColumnIndex(projection[4]);
                    int path = cursor.getColumnIndex(projection[5]);
                    // Same DATA column as path, but a missing column throws here, which ends the
                    // loop through the catch below with the rows read so far.
                    int column_albums_thumb_url = cursor.getColumnIndexOrThrow(projection[5]);
                    // The date kept on each image is DATE_ADDED, not the DATE_TAKEN the query
                    // sorts by.
                    int date = cursor.getColumnIndex(projection[8]);
                    int media_mime_type = cursor.getColumnIndex(projection[7]);
                    String id_ = cursor.getString(media_folder_id);

                    String item_name = cursor.getString(name);
                    String item_folder = cursor.getString(folder_name);
                    String item_path = cursor.getString(path);
                    String album_thumb_path = cursor.getString(column_albums_thumb_url);
                    String item_date = cursor.getString(date);
                    String item_mime_type = cursor.getString(media_mime_type);
                    if (item_date!=null && !item_date.isEmpty()){
                        UiUtils.logDebug(logTag,"getImagesOrDir: "+item_date);
                    }
                    if (bucketId == null || bucketId.isEmpty()) {
                        // tempList keeps one album per bucket. contains is a linear scan, so the
                        // cost grows with rows times buckets.
                        if (!tempList.contains(id_)) {
                            tempList.add(id_);
                            // Runs a further query for each new bucket to count its images for the
                            // album entry.
                            int number_of_files = UiUtils.getQueryCount(MyApplication.Companion.getApplicationInstance(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.BUCKET_ID + " = ?", id_);
                            MediaModel model = new MediaModel();
                            model.setMedia_type(5);
                            model.setMedia_folder_name(item_folder);
                            model.setBucket_id(String.valueOf(id_));
                            model.setMedia_path(item_path);
                            model.setMedia_thumb(album_thumb_path + "");
                            model.setNumber_of_files(number_of_files + "");
                            list.add(model);
                        }
                    }
                    if (bucketId != null && !bucketId.isEmpty()) {
                        // Example: with bucketId ALL, the third image row read gets
                        // current_position 2 and media id "2". The media id is this counter, not
                        // the MediaStore _ID.
                        if (bucketId.equals(id_) || bucketId.equalsIgnoreCase("ALL")) {
                            boolean selected = false;
                            if (AppState.receivedMediaData != null && item_path.equalsIgnoreCase(AppState.receivedMediaData.getMedia_path())) selected = true;
                            else if (AppState.selectedMedia != null && item_path.equalsIgnoreCase(AppState.selectedMedia.getMedia_path())) selected =true;
                            MediaModel model = new MediaModel();
                            model.setMedia_type(2);
                            model.setCurrent_position(col);
                            model.setMedia_name(item_name);
                            model.setMedia_folder_name(item_folder);
                            model.setMedia_path(item_path);
                            model.setMedia_thumb(album_thumb_path + "");
                            model.setMedia_id(String.valueOf(col));
                            model.setMedia_mime_type(item_mime_type);
                            model.setDate(item_date);
                            list.add(model);
                            col++;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while reading is only logged, and the list built so far is returned.
                UiUtils.logDebug("bucket1234_eeeeeeeee", e + "");
            }finally {
                // Closed on every path, including after a failure.
                cursor.close();
            }
        }
    return list;
    }

}
