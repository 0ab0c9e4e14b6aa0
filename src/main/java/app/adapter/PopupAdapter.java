/*
 * Lists popup text entries as rows, one cardview_popup_layout view each, and reports a tapped
 * row's holder and position to PopupItemListener. The first row requests focus when it is bound,
 * so the popup opens with it focused.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.smart.remotecontrol.cast.R;

import java.util.ArrayList;

public class PopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<String> popupItems;
    LayoutInflater inflater;
    /**
     * May be null, in which case taps do nothing.
     */
    PopupItemListener listener;

    public PopupAdapter(Context context, ArrayList<String> popupItems, PopupItemListener listener) {

        this.popupItems = popupItems;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return popupItems.size();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // onCreateViewHolder only ever creates PopupHolder, so this check passes for every row it
        // made.
        if (holder instanceof PopupHolder) {
            PopupHolder popupHolder = ((PopupHolder) holder);

            // Focus is requested every time row 0 is bound, including when it scrolls back into
            // view.
            if (position == 0) {
                holder.itemView.requestFocus();
            }

            String item = popupItems.get(position);
            popupHolder.textView.setText(item);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position passed on is the one captured when the row was bound.
                        listener.onItemClick(popupHolder, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Every row uses the same layout, whatever the view type.
        view = inflater.inflate(R.layout.cardview_popup_layout, parent, false);

        return new PopupHolder(view);
    }

    public class PopupHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        public PopupHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.text_popup_item);
        }
    }

    public interface PopupItemListener {
        void onItemClick(PopupHolder holder, int pos);
    }

}
