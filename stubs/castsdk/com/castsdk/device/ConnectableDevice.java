// Replacement for the device SDK com.castsdk (not served by any registry): one TV as it reports itself; connects and pairs with it and hands out its controls.
package com.castsdk.device;

import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.KeyControl;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.MouseControl;
import com.castsdk.service.capability.TextInputControl;
import com.castsdk.service.capability.VolumeControl;
import com.castsdk.service.command.ServiceCommandError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ConnectableDevice {
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> controls;
    private volatile String reported = "";
    private volatile String ipAddress;
    private volatile String friendlyName;
    private volatile String modelName;
    private volatile String modelNumber;
    private volatile List<String> serviceNames = new ArrayList<>();
    private volatile List<String> capabilities = new ArrayList<>();

    public ConnectableDevice(DeviceService service) {
        this.service = service;
        MediaControl mediaControl = new MediaControl(service);
        controls = Map.of(
                KeyControl.class, new KeyControl(service),
                VolumeControl.class, new VolumeControl(service),
                MouseControl.class, new MouseControl(service),
                TextInputControl.class, new TextInputControl(service),
                MediaControl.class, mediaControl,
                MediaPlayer.class, new MediaPlayer(service, mediaControl));
    }

    /** A TV known only by these details; connect() asks it for the rest. */
    public static ConnectableDevice createFromConfigString(String ipAddress, String friendlyName, String modelName, String modelNumber) {
        ConnectableDevice device = new ConnectableDevice(new DeviceService(ipAddress, DeviceService.PORT));
        device.ipAddress = ipAddress;
        device.friendlyName = friendlyName;
        device.modelName = modelName;
        device.modelNumber = modelNumber;
        return device;
    }

    /** Takes what the TV reports at GET /api/v2/; tells whether anything changed. */
    public boolean update(JSONObject info) throws JSONException {
        ipAddress = info.getString("ip");
        friendlyName = info.getString("name");
        modelName = info.getString("modelName");
        modelNumber = info.getString("modelNumber");
        serviceNames = strings(info.getJSONArray("services"));
        capabilities = strings(info.getJSONArray("capabilities"));
        boolean changed = !info.toString().equals(reported);
        reported = info.toString();
        return changed;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getConnectedServiceNames() {
        return String.join(", ", serviceNames);
    }

    /** A TV offering at least one service can be connected to. */
    public boolean isConnectable() {
        return !serviceNames.isEmpty();
    }

    public boolean isConnected() {
        return service.isConnected();
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    /** The control of that kind, or null when the TV reports no capability of it. */
    public <T> T getCapability(Class<T> type) {
        for (String capability : capabilities) {
            if (capability.startsWith(type.getSimpleName() + ".")) {
                return type.cast(controls.get(type));
            }
        }
        return null;
    }

    public KeyControl getKeyControl() {
        return getCapability(KeyControl.class);
    }

    public VolumeControl getVolumeControl() {
        return getCapability(VolumeControl.class);
    }

    public MouseControl getMouseControl() {
        return getCapability(MouseControl.class);
    }

    public TextInputControl getTextInputControl() {
        return getCapability(TextInputControl.class);
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /** Makes listener the only one. */
    public void setListener(ConnectableDeviceListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    /**
     * Reads the TV's details, then asks it for a session. A TV that wants pairing gets
     * onPairingRequired: for a PIN the app answers with sendPairingKey; on FIRST_SCREEN the TV's
     * user accepts on the TV, which is asked again every half second until it decides.
     */
    public void connect() {
        DeviceService.EXECUTOR.execute(() -> {
            try {
                List<String> before = capabilities;
                update(service.call("GET", "/api/v2/", null));
                List<String> added = new ArrayList<>(capabilities);
                added.removeAll(before);
                List<String> removed = new ArrayList<>(before);
                removed.removeAll(capabilities);
                if (!added.isEmpty() || !removed.isEmpty()) {
                    notifyListeners(listener -> listener.onCapabilityUpdated(this, added, removed));
                }
                JSONObject reply = service.call("POST", "/api/v2/pair", new JSONObject());
                if (service.isConnected()) {
                    notifyListeners(listener -> listener.onDeviceReady(this));
                    return;
                }
                DeviceService.PairingType pairingType = DeviceService.PairingType.valueOf(reply.getString("pairingType"));
                notifyListeners(listener -> listener.onPairingRequired(this, service, pairingType));
                if (pairingType == DeviceService.PairingType.FIRST_SCREEN) {
                    while (!service.isConnected()) {
                        Thread.sleep(500);
                        service.call("POST", "/api/v2/pair", new JSONObject());
                    }
                    notifyListeners(listener -> listener.onDeviceReady(this));
                }
            } catch (IOException | JSONException e) {
                notifyListeners(listener -> listener.onConnectionFailed(this, new ServiceCommandError(e.getMessage())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** The PIN shown on the TV; a wrong one fails the connection. */
    public void sendPairingKey(String pin) {
        DeviceService.EXECUTOR.execute(() -> {
            try {
                service.call("POST", "/api/v2/pair", new JSONObject(Map.of("pin", pin)));
                notifyListeners(listener -> listener.onDeviceReady(this));
            } catch (IOException | JSONException e) {
                notifyListeners(listener -> listener.onConnectionFailed(this, new ServiceCommandError(e.getMessage())));
            }
        });
    }

    /** Ends the session at once; the TV is told in the background. */
    public void disconnect() {
        service.send("POST", "/api/v2/disconnect", new JSONObject(), reply -> reply, null);
        service.close();
        notifyListeners(listener -> listener.onDeviceDisconnected(this));
    }

    private void notifyListeners(Consumer<ConnectableDeviceListener> event) {
        DeviceService.post(() -> listeners.forEach(event));
    }
}
