/*
 * Shows documents as rows with a type label taken from the file name, a relative time taken from
 * the stored date, and the name. Each row can be deleted through a confirmation dialog. A tap on
 * the row goes to ItemClickListener, while a tap on the duration view opens showDeleteDialog,
 * whose Yes button calls deleteItem. deleteItem removes the database record on a background
 * thread, then on the main thread deletes the file and its page folder, removes the item from the
 * shared list, refreshes the rows and reports the new size to CountListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import database.MediaDatabase;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.FilePathUtil;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import java.io.File;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    List<MediaModel> mediaList;
    LayoutInflater inflater;
    int viewType;

    /**
     * The one confirmation dialog held at a time, replaced each time showDeleteDialog runs.
     */
    Dialog deleteDialog;

    private ItemClickListener itemClickListener;
    private CountListener countListener;

    /**
     * The viewType value is kept and returned for every row by getItemViewType. onCreateViewHolder
     * inflates the same layout whatever the type.
     */
    public DocumentAdapter(Context context, List<MediaModel> mediaList, int viewType, int mode) {
        this.mediaList = mediaList;
        this.context = context;
        this.viewType = viewType;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A dialog that is already showing is dismissed first so dialogs don't stack; the new one is
     * not cancelable, so it closes only through Yes or No.
     */
    private void showDeleteDialog(Context context, MediaModel item, int position) {

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        deleteDialog = new Dialog(context, R.style.ThemeDialog);
        deleteDialog.setContentView(R.layout.dialog_for_remove_items);
        deleteDialog.setCancelable(false);

        FrameLayout btnYes = deleteDialog.findViewById(R.id.btnYes);
        FrameLayout btnNo = deleteDialog.findViewById(R.id.btnNo);

        // Yes starts out selected. The touch listeners move the selected state to whichever button
        // is pressed and return false, so the click listeners still run.
        btnYes.setSelected(true);
        btnNo.setSelected(false);

        btnYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnYes.setSelected(true);
                btnNo.setSelected(false);
                return false;
            }
        });
        btnNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnYes.setSelected(false);
                btnNo.setSelected(true);
                return false;
            }
        });

        // The dialog is dismissed before the delete starts; item and position are the ones
        // captured when the row was bound.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnYes.setSelected(true);
                btnNo.setSelected(false);
                deleteDialog.dismiss();
                deleteItem(item, position);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnYes.setSelected(false);
                btnNo.setSelected(true);
                deleteDialog.dismiss();
            }
        });

        // Set after setContentView and before show, so the dialog window fills the screen.
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        deleteDialog.show();
    }

    /**
     * The database delete runs off the main thread. The file removal, list change and
     * notifications run afterwards in onPostExecute, on the main thread, at the item's place then:
     * position, fixed when the row was bound, may be stale by that time.
     */
    public void deleteItem(MediaModel item, final int position) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Only this record removal runs on the AsyncTask worker thread; everything else
                // happens in onPostExecute.
                MediaDatabase.getInstance(context).delete(item);
                return null;
            }

            @SuppressLint("StaticFieldLeak")
            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                // An earlier delete may have moved the item, or already removed it when its delete
                // was confirmed twice; then there is nothing left to do.
                int index = mediaList.indexOf(item);
                if (index < 0) return;

                FilePathUtil filePathUtil = new FilePathUtil(context);
                // The document's own file is removed first, using the path of the item as it was
                // found in the list.
                filePathUtil.deleteFileFromExternal(mediaList.get(index).getMedia_path());
                // Its pages go too: the folder that the conversion filled, named after the document.
                File pages = new File(new File(mediaList.get(index).getMedia_path()).getParentFile(),
                        mediaList.get(index).getMedia_name().replace(".", "_"));
                // For example, report.pdf inside /docs gives the folder /docs/report_pdf.
                // listFiles returns null when that folder is missing or is not a directory, so
                // documents without pages skip the loop.
                File[] pageFiles = pages.listFiles();
                if (pageFiles != null) {
                    for (File page : pageFiles) filePathUtil.deleteFileFromExternal(page.getPath());
                }
                // The folder itself is removed only after the files inside it.
                filePathUtil.deleteFileFromExternal(pages.getPath());

                // Removal uses the index just looked up; the notify calls then make the
                // RecyclerView redraw the rows that remain.
                mediaList.remove(index);
                notifyItemRangeRemoved(index, mediaList.size());
                notifyItemRemoved(index);
                notifyDataSetChanged();

                // The listener gets the new list size; for example, deleting one of 5 documents
                // reports 4.
                if (countListener != null) {
                    countListener.onCountChanged(mediaList.size());
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they shift after a delete.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a viewType of 5 gives -1 for every row.
        if (viewType == 4) {
            return 4;
        } else if (viewType == 8) {
            return 8;
        } else {
            return -1;
        }
    }

    public void setSelectionListener(DocumentListener documentListener) {
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener is told the row count after each delete completes.
     */
    public void setCountChangedListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @SuppressLint({"SetTextI18n", "CheckResult", "StaticFieldLeak"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaModel item = mediaList.get(position);

        DocumentHolder documentHolder = ((DocumentHolder) holder);

        // The checks use contains and run in order: pdf, then Word, then Excel, then other. For
        // example, "a.docx" contains ".doc" and gets the Word label, and "a.xlsx" matches ".xls".
        if (item.getMedia_name().contains(".pdf")) {
            documentHolder.typeText.setText("" + context.getResources().getString(R.string.fa_pdf_file));
        } else if (item.getMedia_name().contains(".doc") || item.getMedia_name().contains(".docx")) {
            documentHolder.typeText.setText("" + context.getResources().getString(R.string.fa_word_file));
        } else if (item.getMedia_name().contains(".xls") || item.getMedia_name().contains(".xlsx")) {
            documentHolder.typeText.setText("" + context.getResources().getString(R.string.fa_excel_file));
        } else {
            documentHolder.typeText.setText("" + context.getResources().getString(R.string.fa_other_file));
        }

        // getDate must hold a number as text; otherwise Long.parseLong throws
        // NumberFormatException and the bind fails.
        UiUtils.logDebug("TAG", "onBindViewHolder: " + UiUtils.getRelativeTimeString(Long.parseLong(item.getDate())));

        // countText shows the relative time here, not a count.
        documentHolder.countText.setText("" + UiUtils.getRelativeTimeString(Long.parseLong(item.getDate())));

        documentHolder.folderNameText.setText(item.getMedia_name());
        // In document rows, the view held as durationText acts as the delete button.
        documentHolder.durationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(context, item, position);
            }
        });

        // The listener is read at tap time; position and item come from this bind.
        documentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });

        // Returning false leaves the touch unconsumed, so the click listeners still run.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiUtils.handleTouch(event, v);
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is used for every view type.
        View view = inflater.inflate(R.layout.cardview_media_document_list, parent, false);

        return new DocumentHolder(view);
    }

    /**
     * img_for_type_of_doc is a TextView here and carries the type label text.
     */
    public class DocumentHolder extends RecyclerView.ViewHolder {
        private final TextView typeText;
        private final TextView countText;
        private final TextView folderNameText;
        private final TextView durationText;

        private DocumentHolder(View view) {
            super(view);
            typeText = view.findViewById(R.id.img_for_type_of_doc);
            durationText = view.findViewById(R.id.bucket_audio_duration);
            folderNameText = view.findViewById(R.id.bucket_folder_name);
            countText = view.findViewById(R.id.bucket_video_count);
        }
    }

    /**
     * Called when a document row is tapped, with its bound position and item.
     */
    public interface ItemClickListener {
        void onItemClick(int position, MediaModel item);
    }

    /**
     * Receives the list size after each completed delete.
     */
    public interface CountListener {
        void onCountChanged(int count);
    }

    public interface DocumentListener {
    }
}
