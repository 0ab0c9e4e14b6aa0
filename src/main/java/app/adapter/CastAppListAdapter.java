/*
 * Supplies an AdapterView with one card per AppInfo, showing the app's name and reporting taps by
 * app id. getView builds each row from the channel_list layout, fills in the name, sends card
 * clicks to OnAppClickListener.onAppClick with the app's id, and passes card touches to
 * UiUtils.handleTouch. The list given to the constructor is kept by reference, so the count and
 * items follow later changes to that list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.castsdk.core.AppInfo;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import java.util.List;

public class CastAppListAdapter extends BaseAdapter {

    OnAppClickListener listener;
    private final Context context;
    private final List<AppInfo> apps;


    /**
     * Receives the id of the tapped app; nothing is sent when the adapter was built with a null
     * listener.
     */
    public interface OnAppClickListener{
        void onAppClick(String id);
    }


    public CastAppListAdapter(Context context, List<AppInfo> apps, OnAppClickListener listener) {
       this.context = context;
       this.listener = listener;
       this.apps = apps;
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables","ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppInfo app = getItem(position);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        convertView = inflater.inflate(R.layout.channel_list, parent, false);
        AppViewHolder holder = new AppViewHolder();

        ImageView channelImage = convertView.findViewById(R.id.channelImage);
        holder.nameView = convertView.findViewById(R.id.txtChannelName);
        holder.cardView =  convertView.findViewById(R.id.channelItemView);
        convertView.setTag(holder);

        // A null or empty name leaves the layout's own text in that row.
        if (app.getName() != null && !app.getName().isEmpty()) {
            Log.e("TAG", "getView: "+app.getName());
            holder.nameView.setText(""+app.getName());
        }


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    Log.e("TAG", "onClick: "+app.getId());
                    listener.onAppClick(app.getId());
                }
            }
        });

        holder.cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                UiUtils.handleTouch(motionEvent,v);
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });


        return convertView;
    }


    static class AppViewHolder {

        TextView nameView;
        CardView cardView;


    }


}
