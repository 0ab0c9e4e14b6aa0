package app.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.smart.remotecontrol.cast.R;
import com.valvovia.smartremote.remotecontrol.cast.app.MyApplication;
import com.valvovia.smartremote.remotecontrol.cast.models.ConnectionDeviceEvent;
import com.valvovia.smartremote.remotecontrol.cast.utils.AppState;

import org.greenrobot.eventbus.EventBus;

import app.adapter.DeviceListAdapter;

/**
 * First page of the TV tab: the TVs found by the last search. Tapping one asks
 * RemoteHomeActivity to connect it, as the device sheet does.
 */
public class DevicesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showDevices();
        MyApplication.Companion.getApplicationInstance().setOnDevicesChanged(this::showDevices);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.Companion.getApplicationInstance().setOnDevicesChanged(null);
    }

    /** Each search hands MyApplication a new list, so it is read on resume and on each handover. */
    private void showDevices() {
        RecyclerView recyclerView = requireView().findViewById(R.id.rvDevices);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        DeviceListAdapter adapter = new DeviceListAdapter(requireContext(),
                MyApplication.Companion.getApplicationInstance().getDevices(), AppState.cardViewType);
        adapter.setOnDeviceClickListener((device, position) ->
                EventBus.getDefault().post(new ConnectionDeviceEvent(device, false)));
        recyclerView.setAdapter(adapter);
    }
}
