/*
 * Shows image thumbnails and marks one row as selected, tracked both by selectedPosition and by
 * the last view marked selected. A tap reports the image to SelectListener, moves the selection to
 * that row and rebinds every row, so binding re-marks the views. setSelectedPosition changes the
 * selection from outside and rebinds only the new row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.MediaModel;

import java.util.List;

public class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageHolder> {
    Context context;
    List<MediaModel> mediaList;
    /**
     * Given at construction; when it is null, a tap only moves the selection.
     */
    SelectListener listener;

    /**
     * The last view marked selected, kept so its flag can be cleared when another row takes the
     * selection.
     */
    View selectedView;
    /**
     * Position of the selected image, starting at the constructor value.
     */
    int selectedPosition;

    public ImageStripAdapter(Context context, int selectedPosition, List<MediaModel> mediaList, SelectListener listener) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.mediaList = mediaList;
        this.listener = listener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaModel media = mediaList.get(position);

        Glide.with(context)
                .load(media.getMedia_path())
                .placeholder(R.drawable.ic_image_placeholder)
                .into(holder.thumbnail);

        // selectedView remembers the last view marked selected. Its flag is cleared when another
        // bound row takes the selection, and a recycled row bound to another position is cleared.
        holder.itemView.setSelected(false);
        if (selectedPosition == position) {

            if (selectedView != null) {
                selectedView.setSelected(false);
            }

            holder.itemView.setSelected(true);
            selectedView = holder.itemView;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // The listener runs before the selection moves, so selectedPosition still holds
                // the old value while it runs.
                if (listener != null) {
                    listener.onSelect(media, position);
                }

                selectedPosition = position;
                // A full rebind clears the old row and marks the new one; for example, tapping row
                // 5 while row 2 is selected rebinds both of them.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the new position is rebound; the old row is cleared during that bind through
     * selectedView.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Holds the thumbnail ImageView of one strip item.
     */
    public class ImageHolder extends RecyclerView.ViewHolder{
        ImageView thumbnail;
        public ImageHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.image_item);
        }
    }

    public interface SelectListener {
        void onSelect(MediaModel model, int position);
    }
}
