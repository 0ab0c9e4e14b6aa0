/*
 * Feeds an AdapterView with one icon per ModelCommonMenu, loaded through Glide and center-cropped.
 * Each getView call inflates a dash_item row, loads the model's menu icon into it, and sends icon
 * clicks to OnMenuClickListener with the row position and model. Touches go to UiUtils.handleTouch
 * first. The menu list is held by reference from the constructor.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.ModelCommonMenu;
import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<ModelCommonMenu> menus;
    OnMenuClickListener listener;


    /**
     * Gets the tapped row position and its model; it is not called when the listener is null.
     */
    public interface OnMenuClickListener{
        void onMenuClick(int position,ModelCommonMenu model);
    }

    public MenuAdapter(Context context, ArrayList<ModelCommonMenu> menus,OnMenuClickListener listener) {
      this.menus = menus;
      this.context = context;
      this.listener = listener;
    }

    @Override
    public ModelCommonMenu getItem(int position) {
        return menus.get(position);
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids shift when menus change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ModelCommonMenu model = getItem(position);
        // Needs an Activity context; any other Context fails this cast with ClassCastException.
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        convertView = inflater.inflate(R.layout.dash_item, parent, false);
        MenuViewHolder holder = new MenuViewHolder();
        holder.iconView = convertView.findViewById(R.id.image_for_dash);
        convertView.setTag(holder);

        // Glide ties the load to this Activity's lifecycle; whatever getMenuicon returns is passed
        // to load() as is.
        Glide.with(this.context).load(model.getMenuicon()).centerCrop().into(holder.iconView);

        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!= null){
                    listener.onMenuClick(position,model);
                }
            }
        });

        holder.iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                UiUtils.handleTouch(motionEvent,v);
                // Returning false keeps the touch unconsumed, so the click listener still runs.
                return false;
            }
        });

        return convertView;
    }


    static class MenuViewHolder {
        private ImageView iconView;
    }



}
