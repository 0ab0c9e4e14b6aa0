/*
 * Lists ConnectableDevice entries in a RecyclerView, showing each one's friendly name, connected
 * service names and IP address. A row tap stores the selected index and, when a listener is set,
 * calls onDeviceClick and rebinds all rows so that only the chosen row is drawn selected.
 * setDevices swaps in a new list and redraws everything.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<ConnectableDevice> devices;
    /**
     * Index of the selected row, or -1 before any tap; setDevices does not reset it, so after a
     * swap it points at the same index in the new list.
     */
    int selectedPosition = -1;
    int mode;
    LayoutInflater inflater;
    OnDeviceClickListener listener;

    public DeviceListAdapter(Context context, List<ConnectableDevice> devices, int mode) {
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
        // One view type for all rows, chosen by mode, so onCreateViewHolder inflates either the
        // bottom sheet layout or the card layout for the whole list.
        if(mode == AppState.bottomSheetViewType){
            return AppState.bottomSheetViewType;
        }
        return AppState.cardViewType;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener){
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setDevices(List<ConnectableDevice> devices){
        // The list is held by reference; later changes to it need another notify call before they
        // show.
        this.devices = devices;
        notifyDataSetChanged();
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        ConnectableDevice device = devices.get(position);
        // A null friendly name, service names value or address shows as the text "null" through
        // string concatenation.
        viewHolder.deviceNameView.setText("" + device.getFriendlyName());
        viewHolder.deviceTypeView.setText("" + device.getConnectedServiceNames());
        viewHolder.deviceIpView.setText("" + device.getIpAddress());
        viewHolder.itemView.setSelected(selectedPosition == position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                int selectedPosition = position;
                DeviceListAdapter.this.selectedPosition = selectedPosition;
                // Without a listener only the field changes: there is no callback and no redraw.
                if(listener != null){
                    listener.onDeviceClick(device,selectedPosition);
                    notifyDataSetChanged();
                }

            }
        });

        viewHolder.moreOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both layouts must define device_name, device_type, deviceIP and txtMoreOpen, since the
        // holder looks them up and binding uses them.
        if(viewType == AppState.bottomSheetViewType){
            view = inflater.inflate(R.layout.bottom_sheet_device_item, parent, false);
        }else {
            view = inflater.inflate(R.layout.cardview_device, parent, false);
        }
        return new DeviceViewHolder(view);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        // Each row keeps its own views.
        private TextView deviceNameView, deviceTypeView, deviceIpView;
        private ImageView deviceImage;
        private TextView moreOpenView;
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceImage = itemView.findViewById(R.id.device_image);
            deviceNameView = itemView.findViewById(R.id.device_name);
            deviceTypeView = itemView.findViewById(R.id.device_type);
            deviceIpView = itemView.findViewById(R.id.deviceIP);
            moreOpenView = itemView.findViewById(R.id.txtMoreOpen);
        }
    }

    /**
     * Receives the tapped device and its bind-time position.
     */
    public interface OnDeviceClickListener{
        void onDeviceClick(ConnectableDevice device,int position);
    }
}
