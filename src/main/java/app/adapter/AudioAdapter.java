/*
 * Binds a list of MediaModel entries to RecyclerView rows in one of two forms, chosen once at
 * construction. Type 6 gives album cards showing a folder name, a file count and a thumbnail
 * loaded by Glide; type 3 gives audio rows showing title, artist and duration. getItemViewType
 * returns the same constructor value for every row, so onCreateViewHolder picks the holder class
 * and onBindViewHolder casts to it from that one value. Taps go to whichever listener is set for
 * the row kind, and touches are passed to UiUtils.handleTouch without being consumed.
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

public class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context context;
    ArrayList<MediaModel> mediaList;
    LayoutInflater inflater;
    /**
     * Row kind for the whole list: 6 gives album cards, 3 gives audio rows, and getItemViewType
     * returns it unchanged.
     */
    int viewType;
    /**
     * Read only in onCreateViewHolder: with 102, audio rows are inflated from the album card
     * layout instead of the audio list layout.
     */
    int mode;

    private ItemClickListener itemClickListener;
    private AlbumClickListener albumClickListener;

    /**
     * The inflater is built once from the given context and reused for every row that is created.
     */
    public AudioAdapter(Context context, ArrayList<MediaModel> mediaList, int viewType, int mode) {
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
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes whenever the rows before it
        // shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type; for example, viewType 6 makes all rows album cards, and
        // any value other than 3 or 6 yields -1.
        if (viewType == 3) {
            return 3;
        } else if (viewType == 6) {
            return 6;
        } else {
            return -1;
        }
    }

    @SuppressLint({"SetTextI18n", "CheckResult"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaModel item = mediaList.get(position);

        // The branch follows the constructor value rather than the holder's class; the cast
        // matches because onCreateViewHolder built an AlbumHolder for type 6.
        if (viewType == 6) {
            AlbumHolder albumHolder = ((AlbumHolder) holder);

            // With a null or empty folder name the text view is not set at all during this bind.
            if (item.getMedia_folder_name() != null && !item.getMedia_folder_name().isEmpty()) {
                albumHolder.folderNameText.setText("" + item.getMedia_folder_name());
            }

            // Concatenating with a string turns the count into text; passing a bare int to setText
            // would be read as a resource id.
            albumHolder.countText.setText("" + item.getNumber_of_files());

            Glide.with(context)
                    .load(item.getMedia_path())
                    .placeholder(R.drawable.ic_image_placeholder)
                    .into(albumHolder.thumbnail);

            // The listener field is read at tap time, so a listener set after binding still gets
            // clicks; position and item are the ones captured when the row was bound.
            albumHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumClickListener != null) {
                        albumClickListener.onAlbumClick(position, item);
                    }
                }
            });
        } else {
            AudioHolder audioHolder = ((AudioHolder) holder);

            audioHolder.titleText.setText(item.getMedia_name());
            audioHolder.artistText.setText(item.getAudio_artist());
            audioHolder.durationText.setText(item.getMedia_duration());

            audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, item);
                    }
                }
            });
        }

        // Returning false leaves the event unconsumed, so the click listeners above still fire
        // after UiUtils.handleTouch has seen it.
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
        // Default layout, which audio rows use only in mode 102.
        int layout = R.layout.cardview_media_album;

        if (viewType == 6) {
            View view = inflater.inflate(R.layout.cardview_media_album, parent, false);

            return new AlbumHolder(view);
        } else if (viewType == 3) {
            View view;

            // Whichever layout is inflated, AudioHolder looks up the bucket_folder_name,
            // bucket_video_count and bucket_audio_duration ids in it.
            if (mode == 102) {
                view = inflater.inflate(layout, parent, false);
            } else {
                view = inflater.inflate(R.layout.cardview_media_audio_list, parent, false);
            }

            return new AudioHolder(view);
        }

        return null;
    }

    /**
     * Holds the title, artist and duration text views, found by id in the inflated row.
     */
    public class AudioHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView artistText;
        private final TextView durationText;

        private AudioHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.bucket_folder_name);
            artistText = view.findViewById(R.id.bucket_video_count);
            durationText = view.findViewById(R.id.bucket_audio_duration);
        }
    }

    /**
     * Holds the thumbnail, file count and folder name views of an album card.
     */
    public class AlbumHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView countText;
        private final TextView folderNameText;

        private AlbumHolder(View view) {
            super(view);
            folderNameText = view.findViewById(R.id.bucket_folder_name);
            thumbnail = view.findViewById(R.id.bucket_video);
            countText = view.findViewById(R.id.bucket_video_count);
        }
    }

    /**
     * Called when an audio row is tapped, with its bound position and item.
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
