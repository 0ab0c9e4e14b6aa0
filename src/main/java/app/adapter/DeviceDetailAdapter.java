/*
 * Shows saved DeviceDetailModel rows in a RecyclerView and turns taps into calls on
 * OnDeviceActionListener. A row tap records the selection and calls onSelect. The row's more
 * button either deletes the row at once in edit mode, or opens a popup offering connect or
 * disconnect, remove and rename. The devices list is the caller's own object, held by reference,
 * so updateDevice and inline removal change that same list. setEditMode changes the close text
 * only on rows bound afterwards, while clicks read editMode and the listener when they happen.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.appcenter.analytics.Analytics;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.models.DeviceDetailModel;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<DeviceDetailModel> devices;
    /**
     * Index of the selected row, or -1 while none is selected; the bound row whose position equals
     * it is drawn selected.
     */
    int selectedPosition = -1;
    /**
     * Compared with AppState.bottomSheetViewType to choose one row layout for every row.
     */
    int mode;
    LayoutInflater inflater;
    OnDeviceActionListener listener;
    /**
     * The open popup, kept so a new popup can dismiss it first and so the menu's click handler can
     * close it.
     */
    private PopupWindow popupWindow;
    private boolean editMode = false;
    Context context;

    public DeviceDetailAdapter(Context context, List<DeviceDetailModel> devices, int mode) {
        this.context = context;
        this.devices = devices;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same view type, picked from mode: the bottom sheet type when mode
        // matches, the card type otherwise.
        if(mode == AppState.bottomSheetViewType){
            return AppState.bottomSheetViewType;
        }
        return AppState.cardViewType;
    }


    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }


    public void setOnDeviceClickListener(OnDeviceActionListener listener){
        this.listener = listener;
    }



    @SuppressLint("NotifyDataSetChanged")
    public void updateDevice(DeviceDetailModel model,int position){
        // Replaces the model at position in the shared list; position must lie in 0..size-1, or
        // set throws IndexOutOfBoundsException. The whole list is then rebound.
        devices.set(position,model);
        notifyDataSetChanged();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DeviceDetailViewHolder viewHolder = (DeviceDetailViewHolder) holder;
        DeviceDetailModel model = devices.get(position);
        // String concatenation turns a null name, friendly name or address into the text "null".
        viewHolder.nameView.setText("" + model.getDeviceName());
        viewHolder.typeView.setText("" + model.getFriendlyName());
        viewHolder.ipView.setText("" + model.getIpAddress());
        if (editMode) {
            viewHolder.moreOpenView.setText(context.getResources().getString(R.string.fa_close));
        }
        // Rebinding after a selection change redraws both the old and the new row with their
        // selected state.
        viewHolder.itemView.setSelected(selectedPosition == position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                int selectedPosition = position;
                DeviceDetailAdapter.this.selectedPosition = selectedPosition;
                // Without a listener the selection field still changes, but onSelect is not called
                // and no row is redrawn.
                if(listener != null){
                    listener.onSelect(model,selectedPosition);
                    // Rebinding every row moves the selected state from the previous row to this
                    // one.
                    notifyDataSetChanged();
                }

            }
        });

        viewHolder.moreOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode) {
                    // The row's position now, not at bind time: rows removed since have moved it.
                    int position = viewHolder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // The listener hears of the removal while the model is still in the list, at
                    // its current index.
                    if (listener != null) listener.onRemoveInline(model, position);
                    devices.remove(position);
                    notifyItemRemoved(position);
                    // Rows after the removed one are rebound so their click handlers capture their
                    // new positions; with five rows, removing index 1 leaves four, and rows 1 to 3
                    // are rebound.
                    notifyItemRangeChanged(position, devices.size() - position);
                }else{
                    // Outside edit mode the popup handles the row, with the position captured when
                    // it was bound.
                    showPopupMenu(v, listener, position, model);
                }
            }
        });
    }


    /**
     * Builds and shows a drop-down menu anchored to v for one device row; pos and model go back to
     * the listener with the chosen action. Any popup still open is dismissed first, so at most one
     * is shown.
     */
    private void showPopupMenu(View v, OnDeviceActionListener listener, int pos, DeviceDetailModel model) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Width comes from a dimension resource, height wraps the items, and the popup is
        // focusable.
        popupWindow = new PopupWindow(popupView, (int) (context.getResources().getDimension(R.dimen.popup_dialog_width)), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ArrayList<String> items = new ArrayList<>();

        // Add items to the list
        if (AppState.connectedDevice != null && AppState.connectedDevice.isConnectable()) {
            // Disconnect is offered only while AppState.connectedDevice exists and reports
            // isConnectable(); in every other case the first item is Connect.
            items.add(context.getResources().getString(R.string.disconnect_devices));
        } else {
            items.add(context.getResources().getString(R.string.connect_devices));
        }
        // Remove and Edit name always follow the connect item, so the menu has three rows.
        items.add(context.getResources().getString(R.string.remove_device));
        items.add(context.getResources().getString(R.string.edit_name));

        // Set up the adapter for the RecyclerView
        PopupAdapter popupAdapter = new PopupAdapter(context, items, (holder, position) -> {
            // Handle item click
            String selectedItem = items.get(position);
            // Clicks are matched by label text, ignoring case, against the same string resources
            // used to build the list.
            if (selectedItem.equalsIgnoreCase(context.getResources().getString(R.string.connect_devices))) {
                if (listener != null) listener.onConnect(model, pos);
            } else if (selectedItem.equalsIgnoreCase(context.getResources().getString(R.string.disconnect_devices))) {
                if (listener != null) listener.onDisconnect(model, pos);
            } else if (selectedItem.equalsIgnoreCase(context.getResources().getString(R.string.remove_device))) {
                // The event name is the app name with spaces turned into underscores, a colon,
                // then the action string; an app name of "Cast Remote" gives "Cast_Remote:"
                // followed by the remove-clicked string.
                String action = context.getResources().getString(R.string.app_name).replace(" ","_");
                action += ":"+context.getResources().getString(R.string.str_remove_device_clicked);
                Analytics.trackEvent(action);
                if (listener != null) listener.onRemove(model, pos);
            } else if (selectedItem.equalsIgnoreCase(context.getResources().getString(R.string.edit_name))) {
                String action = context.getResources().getString(R.string.app_name).replace(" ","_");
                action += ":"+context.getResources().getString(R.string.str_edit_device_clicked);
                Analytics.trackEvent(action);
                if (listener != null) listener.onEdit(model, pos, v);
            }
            // Closes the popup after any choice, including when no listener is set.
            popupWindow.dismiss();
        });

        recyclerView.setAdapter(popupAdapter);
        // Nothing is shown when the anchor view is null.
        if (popupWindow != null && v != null) {
            popupWindow.showAsDropDown(v, 0, 0);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both layouts must contain every id the view holder looks up, or binding throws
        // NullPointerException on the missing view.
        if(viewType == AppState.bottomSheetViewType){
            view = inflater.inflate(R.layout.bottom_sheet_device_item, parent, false);
        }else {
            view = inflater.inflate(R.layout.cardview_device, parent, false);
        }
        return new DeviceDetailViewHolder(view);
    }

    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder {
        // Each row keeps its own views.
        private TextView nameView, typeView, ipView;
        private ImageView deviceImage;
        private TextView moreOpenView;
        public DeviceDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImage = itemView.findViewById(R.id.device_image);
            nameView = itemView.findViewById(R.id.device_name);
            typeView = itemView.findViewById(R.id.device_type);
            ipView = itemView.findViewById(R.id.deviceIP);
            moreOpenView = itemView.findViewById(R.id.txtMoreOpen);
        }
    }

    /**
     * Callbacks for row actions. onRemoveInline comes from edit mode, after which the adapter
     * removes the row itself; onRemove comes from the popup, and the adapter leaves the list
     * unchanged. onEdit also receives the more button that anchored the popup.
     */
    public interface OnDeviceActionListener{

        void onRemoveInline(DeviceDetailModel model,int position);
        void onRemove(DeviceDetailModel model,int position);
        void onConnect(DeviceDetailModel model, int position);
        void onDisconnect(DeviceDetailModel model, int position);
        void onEdit(DeviceDetailModel model, int position,View view);
        void onSelect(DeviceDetailModel model,int position);
    }


}
