/*
 * Lists documents saved in the media database and lets the user add a new one or cast a saved one
 * to a connected device. A picked document is copied into a folder named after the app under
 * external files storage and handed to FileDownloader, whose ready files become image entries in
 * AppState.mediaList. Tapping a saved document passes an interstitial and connection checks, then
 * rebuilds AppState.mediaList from that document's page folder. Both paths end in saveAndRefresh,
 * which records the document in the database and starts ImagePlayerActivity when
 * AppState.mediaList has entries. The host must be a StorageActivity, which drives showMediaList,
 * sortMedia and handleBack, and onResume reloads the shown list from the database each time.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.Adstemp.TemplateView;
import com.valvovia.smartremote.remotecontrol.cast.act.ImagePlayerActivity;
import com.valvovia.smartremote.remotecontrol.cast.act.StorageActivity;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModelDB;
import com.valvovia.smartremote.remotecontrol.cast.utils.AdsHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;
import com.valvovia.smartremote.remotecontrol.cast.utils.DialogHelper;
import com.valvovia.smartremote.remotecontrol.cast.utils.FilePathUtil;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import app.adapter.DocumentAdapter;

import templates.NativeTemplateStyle;

import database.MediaDatabase;

import h5.AudioScreenCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import downloader.FileDownloader;

/**
 * Implements StorageActivity.MediaListCallback so the host activity can push a list, open the sort
 * dialog and handle back presses through this fragment.
 */
public class DocumentFragment extends Fragment implements StorageActivity.MediaListCallback {
    private static String TAG = "DocumentFragment";
    /**
     * Passed to every DocumentAdapter this fragment creates; with 101, showMedia builds a
     * single-column list, since only 102 selects three columns.
     */
    private int requestCode = 101;
    /**
     * Selects the adapter variant in showMedia: 4, restored by handleBack and by each reload,
     * gives the clickable list, while 8 gives the two-column grid with the selection listener.
     */
    private int layoutType = 4;
    LinearLayout pickFileLayout;
    RecyclerView recyclerView;
    LinearLayout noMediaLayout;
    DialogHelper dialogHelper;
    Dialog progressDialog;
    DocumentAdapter mediaAdapter;
    TextView emptyText;
    NativeAd nativeAd;
    /**
     * The rows shown on screen, created in onCreateView and changed only on the main thread;
     * AppState.mediaSelection is pointed at this same list object, so later changes are seen there
     * too.
     */
    @SuppressLint("StaticFieldLeak")
    private ArrayList<MediaModel> mediaList;
    AudioScreenCallback callback;
    /**
     * Replaced by downloadFile on each picked document.
     */
    FileDownloader fileDownloader;

    /**
     * Listener for item click
     */
    DocumentAdapter.ItemClickListener itemClickListener = new DocumentAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, MediaModel mediaModel) {
            // Every tap goes through the interstitial controller first; the connection checks and
            // page loading run only in onAction, after the ad step.
            AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
                @Override
                public void onAction() {
                    if (UiUtils.isWifiConnected(requireActivity())) {
                        // A device must be set and either report itself connected or have casting
                        // marked active; otherwise the user is offered a device search instead of
                        // a page load.
                        if (AppState.connectedDevice != null && (AppState.connectedDevice.isConnected() || AppState.castingActive)) {
                            showProgressDialog();
                            // The progress dialog shown here is dismissed later by saveAndRefresh,
                            // once the pages are listed and the row is saved.
                            loadFromFolder(mediaModel.getMedia_name(), mediaModel.getMedia_path());
                        } else {
                            dialogHelper.showDeviceConnectionDialog(requireActivity(), requireActivity().getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.BottomSheetListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onSearchDevice(Dialog dialog) {
                                    // The host activity handles device discovery; with no callback
                                    // set, the search choice does nothing.
                                    if (callback != null) {
                                        callback.openDeviceDialog();
                                    }
                                }
                            });
                        }
                    } else dialogHelper.showWifiDisconnectedDialog(requireActivity(), new DialogHelper.WifiListener() {
                        @Override
                        public void onGoToSettings(Dialog dialog) {
                            // Open WiFi settings
                            UiUtils.openWifiSettings(requireActivity());
                        }
                    });
                }
            });
        }
    };

    /**
     * Listener for empty state
     */
    DocumentAdapter.CountListener emptyStateListener = new DocumentAdapter.CountListener() {
        @Override
        public void onCountChanged(int count) {
            // Only a drop to zero is acted on; any other count the adapter reports leaves the view
            // as it is.
            if (count == 0) showEmptyState();
        }
    };

    /**
     * Listener for selection state
     */
    DocumentAdapter.DocumentListener selectionListener = new DocumentAdapter.DocumentListener() {

    };

    /**
     * Call this after copying file to internal storage
     */
    private void downloadFile(String internalFilePath) {
        // Reset media list
        AppState.mediaList = new ArrayList<>();

        // A copied path ending in report.pdf gives the name report.pdf, which is used for each
        // page entry and for the database row.
        String fileName = new File(internalFilePath).getName();

        fileDownloader = new FileDownloader(requireActivity(), fileName, internalFilePath);
        // onFileReady appends to AppState.mediaList for each file the downloader reports, and
        // onDownloadComplete then hands over to saveAndRefresh, which opens the player only if at
        // least one file was added.
        fileDownloader.setDownloadListener(new FileDownloader.DownloadListener() {
            @Override
            public void onFileReady(File file) {
                UiUtils.logDebug(TAG, "getUnZipFile Path: " + file.getAbsolutePath());
                UiUtils.logDebug(TAG, "getUnZipFile name: " + fileName);
                MediaModel mediaModel = new MediaModel();
                mediaModel.setMedia_path(file.getAbsolutePath());
                mediaModel.setMedia_folder_name(MyApplication.Companion.getApplicationInstance().getString(R.string.app_name));
                // Keep same fileName
                mediaModel.setMedia_name(fileName);
                // Each ready file is stored as an image entry with type value 2 and mime text jpg,
                // the same values loadFromFolder gives pages, so the player receives one shape of
                // entry from either path.
                mediaModel.setMedia_type(2);
                mediaModel.setMedia_mime_type("jpg");
                AppState.mediaList.add(mediaModel);
            }

            @Override
            public void onDownloadComplete(boolean success) {
                UiUtils.logDebug(TAG, "fileDownload: " + success);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Runs whatever success is, so the document is recorded even when no file was
                // produced; the player then stays closed because AppState.mediaList was emptied at
                // the start and never filled.
                saveAndRefresh(fileName, internalFilePath);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFromDatabase() {
        // Runs on the shared thread pool, so loads can overlap; each one replaces the shown list
        // in onPostExecute, so the last to finish decides what is shown.
        new AsyncTask<Void, Void, Void>() {
            // The rows are read into this task's own list off the main thread; the shown list is
            // changed only on the main thread, after the read.
            final ArrayList<MediaModel> rows = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                for (MediaModelDB db : MediaDatabase.getInstance(MyApplication.Companion.getApplicationInstance()).getAll()) {
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setMedia_name(db.getMedia_name());
                    mediaModel.setMedia_type(db.getMedia_type());
                    mediaModel.setMedia_path(db.getMedia_path());
                    mediaModel.setMedia_mime_type(db.getMedia_mime_type());
                    // The timestamp is kept as its decimal text, which is what sortMedia compares
                    // for both date orders.
                    mediaModel.setDate(String.valueOf(db.getTimeStamp()));
                    rows.add(mediaModel);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Nothing is shown once the user has left the screen.
                if (!isAdded()) return;
                // The list is replaced, not appended to, so each onResume rebuilds it instead of
                // adding duplicates.
                mediaList.clear();
                mediaList.addAll(rows);
                if (mediaList.size() > 0) {
                    // The shared selection refers to this fragment's list object, not a copy.
                    AppState.mediaSelection = mediaList;
                    if (callback != null) callback.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    layoutType = 4;
                    if (callback != null) callback.setLoading(false);
                    // showMedia builds a fresh adapter each time and then reapplies the saved sort
                    // order.
                    showMedia(mediaList, layoutType, requestCode);
                }
                // The empty check waits 1000 ms instead of running at once; if the list is still
                // empty then, the empty view and message replace the list. The Handler binds to
                // the main looper because onPostExecute runs on the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // requireActivity throws IllegalStateException if the fragment was
                        // detached during the delay; the catch absorbs that and any other error
                        // from the view updates.
                        try {
                            if (mediaList != null && mediaList.isEmpty()) {
                                if (callback != null) callback.setSearchVisible(false);
                                recyclerView.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                if (callback != null) callback.setEmptyVisible(true);
                                emptyText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, 1000);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFromFolder(String fileName, String data) {
        // Emptied at once so an earlier page list is not used while the folder is scanned; the
        // scanned list replaces it in onPostExecute.
        AppState.mediaList = new ArrayList<>();
        // Filled only on the background thread and read only after that work ends, in
        // onPostExecute.
        ArrayList<MediaModel> list = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // This must stay the same folder that onActivityResult creates and copies into, or
                // tapping a saved document finds nothing to play. The application is used, as the
                // fragment may be detached meanwhile.
                Context app = MyApplication.Companion.getApplicationInstance();
                String parentPath = ContextCompat.getExternalFilesDirs(app, null)[0].getAbsolutePath() + File.separator + app.getString(R.string.app_name);
                File directory = new File(parentPath);
                UiUtils.logDebug("Files", "Path: " + directory.getAbsolutePath());
                File[] files = directory.listFiles();

                if (files != null && files.length > 0) {
                    for (File value : files) {
                        if (value.isDirectory()) {
                            // Print folder name
                            if (fileName.replace(".", "_").equals(value.getName())) {
                                UiUtils.logDebug("Files", "Folder Name :" + value.getName());
                                File[] jsonFiles = value.listFiles(); // List all files in the folder
                                // Throws NullPointerException when the matched folder's contents
                                // cannot be listed.
                                Objects.requireNonNull(jsonFiles);
                                // Shorter names come first and equal lengths compare as text, so
                                // p2 sorts before p10 and p10 before p11.
                                Arrays.sort(jsonFiles, Comparator.comparing((File file) -> file.getName().length()).thenComparing(File::getName)); // page order, page_9 before page_10
                                for (int k = 0; k < jsonFiles.length; k++) {
                                    MediaModel mediaModel = new MediaModel();
                                    // Each page entry keeps the document's name rather than the
                                    // page file name, with the page file's own path.
                                    mediaModel.setMedia_name(fileName);
                                    mediaModel.setMedia_path(jsonFiles[k].getAbsolutePath());
                                    mediaModel.setMedia_folder_name(app.getString(R.string.app_name));
                                    mediaModel.setMedia_type(2);
                                    mediaModel.setMedia_mime_type("jpg");
                                    list.add(mediaModel);
                                }
                            }
                        }
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // Left empty when no folder matched, in which case saveAndRefresh saves the row
                // but does not open the player.
                AppState.mediaList = list;
                // data is the document path the row was saved with, so saveAndRefresh gets the
                // same name and path as the first save.
                saveAndRefresh(fileName, data);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    // Open document picker
    private void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // Support multiple document types
        String[] mimeTypes = {
                "application/pdf",
                "application/msword",                // .doc
                "application/vnd.ms-excel",          // .xls
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",       // .xlsx
                "application/rtf",
                "text/*"
        };
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        // Code 7 is the one onActivityResult checks before copying the chosen document.
        startActivityForResult(intent, 7);
    }

    @SuppressLint("StaticFieldLeak")
    private void openImagePlayer(int position) {
        // The preference is set on every call, even when no device is set and nothing starts.
        MyApplication.Companion.getApplicationInstance().getPrefs().setImageAlwaysInTv(true);
        if (AppState.connectedDevice != null) {
            Intent intent = new Intent(requireActivity(), ImagePlayerActivity.class);
            // The player is told to begin at index 0 of AppState.mediaList and, through the
            // DOCUMENTS flag, that the entries are document pages.
            intent.putExtra("position", 0);
            intent.putExtra("media_type", "images");
            intent.putExtra("DOCUMENTS", true);
            startActivity(intent);
        }
    }

    @SuppressLint("LongLogTag")
    public void showMedia(List<MediaModel> mediaList, int layoutType, int requestCode) {
        // Stored even when the list is empty, so sortMedia() later passes the same type to the
        // sort dialog.
        this.layoutType = layoutType;
        if (mediaList == null || mediaList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noMediaLayout.setVisibility(View.VISIBLE);
        } else {
            noMediaLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (layoutType == 8) {
                // The ad interval follows the layout: 8 for the grid, 4 for the list.
                AppState.adIntervalCount = 8;
                recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
                // The grid variant gets only the selection listener; the item click and count
                // listeners are attached in the 4 case alone.
                mediaAdapter = new DocumentAdapter(requireActivity(), mediaList, 8, requestCode);
                mediaAdapter.setSelectionListener(selectionListener);
                recyclerView.setAdapter(mediaAdapter);
            } else if (layoutType == 4) {
                AppState.adIntervalCount = 4;
                // With this fragment's request code of 101 the list is one column wide; 102 gives
                // three columns.
                if (requestCode == 102)
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
                else
                    recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));

                mediaAdapter = new DocumentAdapter(requireActivity(), mediaList, 4, requestCode);
                mediaAdapter.setItemClickListener(itemClickListener);
                recyclerView.setAdapter(mediaAdapter);
                // The count listener is attached once the adapter is set on the view; a later drop
                // to zero switches to the empty state.
                mediaAdapter.setCountChangedListener(emptyStateListener);
            }
            // Any other layoutType leaves the previous adapter in place, yet the saved sort order
            // is still applied and the adapter notified.
            sortMedia(MyApplication.Companion.getApplicationInstance().getPrefs().getDocumentSortingType());
        }
    }

    public void setCallback(AudioScreenCallback callback) {
        this.callback = callback;
    }

    protected Dialog showProgressDialog() {
        // Any dialog already showing is dismissed first, so repeated calls leave one visible
        // dialog; the field holds the newest, which downloadFile and saveAndRefresh dismiss.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = new Dialog(requireActivity(), R.style.ThemeDialog);
        this.progressDialog.setContentView(R.layout.dialog_for_progress_please_wait);
        // Not cancelable, so back presses and outside touches cannot close it; only code dismisses
        // it.
        this.progressDialog.setCancelable(false);
        // Template view visibility depending on native ad
        TemplateView templateView = this.progressDialog.findViewById(R.id.my_template);
        // The ad comes from the preload in onCreateView; if it has not arrived yet, the ad slot is
        // hidden for this dialog.
        if (nativeAd != null) {
            templateView.setVisibility(View.VISIBLE);
            NativeTemplateStyle smallTemplate = new NativeTemplateStyle.Builder().build();
            templateView.setStyles(smallTemplate);
            templateView.setNativeAd(nativeAd);
        } else {
            templateView.setVisibility(View.GONE);
        }
        // The layout is set before show so the dialog opens filling the window.
        this.progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.progressDialog.show();
        return this.progressDialog;
    }

    @Override
    public void showMediaList(ArrayList<MediaModel> mediaItems) {
        // The activity's items become the list the player uses and are shown with the current
        // layout type and request code.
        AppState.mediaList = mediaItems;
        showMedia(mediaItems, layoutType, requestCode);
    }

    @Override
    public void onPrimaryAction() {

    }

    @Override
    public void sortMedia() {
        // Before onCreateView there is no dialog helper, and the request is ignored.
        if (dialogHelper != null) {
            dialogHelper.showSortByDialog(requireActivity(), layoutType, new DialogHelper.SortListener() {

                @Override
                public void onSortName(Dialog dialog) {
                    // Each choice is saved before sorting, so showMedia reapplies it on the next
                    // load.
                    MyApplication.Companion.getApplicationInstance().getPrefs().setDocumentSortingType(1);
                    sortMedia(1);
                }

                @Override
                public void onSortDateDesc(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setDocumentSortingType(3);
                    sortMedia(3);
                }

                @Override
                public void onSortDate(Dialog dialog) {
                    MyApplication.Companion.getApplicationInstance().getPrefs().setDocumentSortingType(2);
                    sortMedia(2);
                }
            });
        }

    }

    @Override
    public void handleBack() {
        // Back returns to the single-column list layout that reloads also use.
        layoutType = 4;
        if (callback != null) callback.setBackVisible(false);
    }

    @Override
    public void onSecondaryAction() {

    }

    // Handle picked file
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the picker started with code 7 and confirmed by the user is handled;
        // a cancel changes nothing.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // The same folder loadFromFolder scans; mkdirs creates it and any missing parents on
            // first use.
            String parentPath = ContextCompat.getExternalFilesDirs(requireActivity(), null)[0].getAbsolutePath() + File.separator + getResources().getString(R.string.app_name);
            File file = new File(parentPath);
            if (!file.exists()) file.mkdirs();
            FilePathUtil filePathUtil = new FilePathUtil(requireActivity());
            // The chosen document is copied into that folder, and the returned path is what the
            // database row and later taps use.
            String internalPath = filePathUtil.copyFileToInternalStorage(data.getData(), file.getAbsolutePath());
            // A failed copy leaves nothing to convert or save.
            if (internalPath == null) return;
            showProgressDialog();
            downloadFile(internalPath);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a StorageActivity; this fragment
        // registers with it for list callbacks, and the activity becomes its AudioScreenCallback.
        StorageActivity activity = (StorageActivity) context;
        activity.setMediaListener(this);
        setCallback(activity);
        activity.updateStatusViews(101);
        UiUtils.logDebug(TAG, "onAttach: " + context.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        // A new empty list for each view; onResume fills it from the database afterwards.
        mediaList = new ArrayList<>();
        dialogHelper = new DialogHelper(requireActivity());
        pickFileLayout = view.findViewById(R.id.pick_file_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        noMediaLayout = view.findViewById(R.id.linear_no_media);
        emptyText = view.findViewById(R.id.txt_not_media_found);

        // Preload native ad for the progress dialog
        AdsHelper.controller.loadNative(requireActivity(), new AdsHelper.AdsController.AdLoadCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Kept for the next progress dialog; a dialog already showing is not updated.
                DocumentFragment.this.nativeAd = nativeAd;
            }

            // On failure nativeAd keeps its earlier value, null unless a previous load succeeded,
            // so the ad slot stays hidden.
            @Override
            public void onAdFailed() {

            }
        });
        pickFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with item taps, the picker opens only from onAction, after the interstitial
                // step.
                AdsHelper.controller.showInterstitial(requireActivity(), false, new AdsHelper.AdsController.ActionCallback() {
                    @Override
                    public void onAction() {
                        openDocumentPicker();
                    }
                });

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any open dialog, the progress dialog too, is dismissed with the view so it does not
        // outlive it.
        if (dialogHelper != null) dialogHelper.dismissCurrentDialog();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from ImagePlayerActivity, so rows saved
        // meanwhile appear.
        loadFromDatabase();
    }

    /**
     * Records a document in the database and then, on the main thread, adds it to the shown list
     * if new, opens the player if AppState.mediaList has entries, and refreshes the view. Both the
     * pick path and the tap path end here with the saved document path.
     */
    @SuppressLint("StaticFieldLeak")
    void saveAndRefresh(String name, String path) {
        new AsyncTask<Void, Void, Void>() {
            // The new row for the shown list, which is changed only on the main thread.
            MediaModel added;

            @Override
            protected Void doInBackground(Void... voids) {
                // The application is used, as the fragment may be detached meanwhile.
                Context app = MyApplication.Companion.getApplicationInstance();
                MediaModelDB mediaModel = new MediaModelDB();
                mediaModel.setMedia_name(name);
                mediaModel.setMedia_path(path);
                // Rows carry type value 4 and the current time, so saving a known document again
                // refreshes its timestamp through update.
                mediaModel.setMedia_type(4);
                mediaModel.setTimeStamp(System.currentTimeMillis());
                MediaModelDB findMedia = MediaDatabase.getInstance(app).find(mediaModel);
                // Only a document that is not found is inserted and added to the shown list; a
                // found one is updated in place, so repeated taps do not grow the list.
                if (findMedia == null) {
                    MediaDatabase.getInstance(app).insert(mediaModel);
                    MediaModel mediaModels = new MediaModel();
                    mediaModels.setMedia_name(mediaModel.getMedia_name());
                    mediaModels.setMedia_type(mediaModel.getMedia_type());
                    mediaModels.setMedia_path(mediaModel.getMedia_path());
                    mediaModels.setMedia_mime_type(mediaModel.getMedia_mime_type());
                    mediaModels.setDate(String.valueOf(mediaModel.getTimeStamp()));
                    added = mediaModels;
                } else MediaDatabase.getInstance(app).update(mediaModel);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // The document is saved; nothing is shown or opened once the user has left.
                if (!isAdded()) return;
                // Added on the main thread, as the note on added requires.
                if (added != null) mediaList.add(added);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Opens only when entries were listed, by a download that produced files or a
                // folder that matched.
                if (AppState.mediaList != null && !AppState.mediaList.isEmpty()) {
                    openImagePlayer(0);
                } else {
                    UiUtils.logDebug(TAG, "content Not load");
                }
                // The same refresh as in loadFromDatabase; the delayed check below likewise shows
                // the empty view only if the list is still empty after 1000 ms.
                if (mediaList.size() > 0) {
                    AppState.mediaSelection = mediaList;
                    if (callback != null) callback.setRefreshing(false);
                    recyclerView.setVisibility(View.VISIBLE);
                    noMediaLayout.setVisibility(View.GONE);
                    layoutType = 4;
                    if (callback != null) callback.setLoading(false);
                    showMedia(mediaList, layoutType, requestCode);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Absorbs the IllegalStateException requireActivity throws if the fragment
                        // was detached during the delay.
                        try {
                            if (mediaList != null && mediaList.isEmpty()) {
                                if (callback != null) callback.setSearchVisible(false);
                                recyclerView.setVisibility(View.GONE);
                                noMediaLayout.setVisibility(View.VISIBLE);
                                if (callback != null) callback.setEmptyVisible(true);
                                emptyText.setText(requireActivity().getResources().getString(R.string.str_no_document_found));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }, 1000);


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void sortMedia(int sortOrder) {
        // Sorts the fragment's list in place; the adapter is notified whether or not sorting
        // threw.
        if (mediaList != null) {
            try {
                // Change the sorting key based on the sort order
                Collections.sort(mediaList, new Comparator<MediaModel>() {
                    @Override
                    public int compare(MediaModel o1, MediaModel o2) {
                        // 1 orders by name ignoring case; 2 and 3 order by the timestamp text in
                        // each entry's date, oldest first and newest first; any other value, or a
                        // missing date in the entry checked, gives -1.
                        if (sortOrder == 1) {
                            // Sorting by name
                            return o1.getMedia_name().compareToIgnoreCase(o2.getMedia_name());
                        } else if (sortOrder == 2) {
                            // Sorting by date (older first)
                            if (o1.getDate() != null && !o1.getDate().isEmpty())
                                return o1.getDate().compareToIgnoreCase(o2.getDate());
                            else return -1;
                        } else if (sortOrder == 3 && o2.getDate() != null && !o2.getDate().isEmpty()) {
                            // Sorting by date (newer first)
                            return o2.getDate().compareToIgnoreCase(o1.getDate());
                        } else {
                            return -1;
                        }
                    }
                });
            } catch (Exception e) {
                // Any error from a comparison, such as a null name in order 1, is only printed and
                // never reaches the caller.
                e.printStackTrace();
            }

            if (mediaAdapter != null)
                mediaAdapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // Hides search and the list and shows the empty view; the adapter's count listener calls
        // this when the count falls to zero.
        if (callback != null) callback.setSearchVisible(false);
        recyclerView.setVisibility(View.GONE);
        noMediaLayout.setVisibility(View.VISIBLE);
        if (callback != null) callback.setEmptyVisible(true);
        // The application's string, as a delete may finish after the user has left.
        emptyText.setText(MyApplication.Companion.getApplicationInstance().getString(R.string.str_no_document_found));
    }
}
