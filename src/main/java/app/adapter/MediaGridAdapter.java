/*
 * Binds MediaModel entries either as album cards (type 5), with thumbnail, folder name and file
 * count, or as image rows (type 2), with a thumbnail and an optional name in a grid or list layout
 * chosen by mode. The row kind is fixed at construction and returned for every row.
 * onCreateViewHolder creates the matching holder, and onBindViewHolder picks its branch from the
 * holder's class. Taps go to the album or item listener according to the row kind, and touch
 * events are passed to UiUtils.handleTouch without being consumed.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    ArrayList<MediaModel> mediaList;
    LayoutInflater inflater;
    /**
     * 5 for album cards and 2 for image rows, the same for every row.
     */
    int viewType;
    /**
     * With 102, image rows use the grid layout and their names are blanked; any other value gives
     * the list layout with names shown.
     */
    int mode;

    private ItemClickListener itemClickListener;
    private AlbumClickListener albumClickListener;

    public MediaGridAdapter(Context context, ArrayList<MediaModel> mediaList, int viewType, int mode) {
        this.mediaList = mediaList;
        this.context = context;
        this.mode = mode;
        this.viewType = viewType;
        this.inflater = LayoutInflater.from(context);
    }

    public void setAlbumClickListener(AlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, viewType 5 makes every row type 5; values other than 2 or 5 give -1.
        if (viewType == 2) {
            return 2;
        } else if (viewType == 5) {
            return 5;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaModel item = mediaList.get(position);

        // The branch follows the holder's class, which onCreateViewHolder chose from the view
        // type.
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = ((AlbumHolder) holder);

            // A null or empty path skips the Glide load and clears what a recycled card showed.
            if (item.getMedia_path() != null && !item.getMedia_path().isEmpty()) {
                Glide.with(context)
                        .load(item.getMedia_path())
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(albumHolder.thumbnail);
            } else {
                Glide.with(context).clear(albumHolder.thumbnail);
            }

            // Setting empty text for a missing name keeps a recycled card from showing the
            // previous name.
            if (item.getMedia_folder_name() != null && !item.getMedia_folder_name().isEmpty()) {
                albumHolder.folderNameText.setText("" + item.getMedia_folder_name());
            } else {
                albumHolder.folderNameText.setText("");
            }
            // Concatenating with a string turns the count into text instead of a resource id.
            albumHolder.countText.setText("" + item.getNumber_of_files());

            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumClickListener != null) {
                        albumClickListener.onAlbumClick(position, item);
                    }
                }
            });
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = ((VideoHolder) holder);

            // The image path is loaded without the null or empty check used for album cards.
            Glide.with(context)
                    .load(item.getMedia_path())
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(videoHolder.thumbnail);

            // Mode 102 is the grid layout, where the name is blanked; countText is blanked for
            // image rows in every mode.
            if(mode == 102){
                videoHolder.folderNameText.setText("");
            }else {
                videoHolder.folderNameText.setText(item.getMedia_name());
            }
            videoHolder.countText.setText("");

            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, item);
                    }
                }
            });
        }

        // Returning false leaves the touch unconsumed, so the click listeners above still fire.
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

        // This parameter shadows the field and holds the value that getItemViewType returned.
        if (viewType == 5) {
            View view = inflater.inflate(R.layout.cardview_media_album, parent, false);

            return new AlbumHolder(view);
        } else if (viewType == 2) {
            View view;

            if(mode == 102){
                view = inflater.inflate(R.layout.cardview_media_image_grid, parent, false);
            }else {
                view = inflater.inflate(R.layout.cardview_media_image_list, parent, false);
            }

            return new VideoHolder(view);
        }

        return null;
    }

    /**
     * Holder for type 2 rows in either the grid or the list layout; both layouts must provide the
     * bucket_video, bucket_folder_name and bucket_video_count ids.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView countText;
        private final TextView folderNameText;

        private VideoHolder(View view) {
            super(view);
            ImageView playImage = view.findViewById(R.id.play_image);
            thumbnail = view.findViewById(R.id.bucket_video);
            folderNameText = view.findViewById(R.id.bucket_folder_name);
            countText = view.findViewById(R.id.bucket_video_count);
        }
    }

    /**
     * Holder for type 5 album cards.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView countText;
        private final TextView folderNameText;

        private AlbumHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.bucket_video);
            folderNameText = view.findViewById(R.id.bucket_folder_name);
            countText = view.findViewById(R.id.bucket_video_count);
        }
    }

    /**
     * Called when an image row is tapped, with its bound position and item.
     */
    public interface ItemClickListener {
        void onItemClick(int position, MediaModel item);
    }

    /**
     * Called when an album card is tapped, with its bound position and item.
     */
    public interface AlbumClickListener {
        void onAlbumClick(int position, MediaModel item);
    }

}
