// Replacement for the device SDK com.castsdk (not served by any registry): finds TVs by asking each address in the system property castsdk.tv.addresses (comma-separated) on the registered port, every 5 seconds while started.
package com.castsdk.discovery;

import android.content.Context;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Integer> ports = new CopyOnWriteArraySet<>();
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    /** Without PairingLevel.ON, TVs that want pairing are left out. */
    private volatile PairingLevel pairingLevel;
    /** Each start begins a new round of scans; stop ends the current one. */
    private volatile int round;

    public enum PairingLevel {
        ON
    }

    /** The context is not needed: the addresses come from the system property. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    /** The TVs' JSON service on port 8001. */
    public void registerDefaultDeviceTypes() {
        ports.add(DeviceService.PORT);
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /** A new search: every TV it finds is reported again, as its callers list only what it finds. */
    public void start() {
        int current = ++round;
        devices.clear();
        DeviceService.EXECUTOR.execute(() -> {
            try {
                while (current == round) {
                    for (String host : System.getProperty("castsdk.tv.addresses", "").trim().split("\\s*,\\s*")) {
                        for (int port : ports) {
                            if (!host.isEmpty()) {
                                probe(host, port);
                            }
                        }
                    }
                    Thread.sleep(5000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    public void stop() {
        round++;
    }

    /** Stops and forgets the listeners and the TVs found, so a new start reports them again. */
    public void onDestroy() {
        stop();
        listeners.clear();
        devices.clear();
    }

    private void probe(String host, int port) {
        String key = host + ":" + port;
        ConnectableDevice known = devices.get(key);
        try {
            JSONObject info = new DeviceService(host, port).call("GET", "/api/v2/", null);
            if (!info.getString("pairingType").equals("NONE") && pairingLevel != PairingLevel.ON) {
                return;
            }
            if (known == null) {
                ConnectableDevice device = new ConnectableDevice(new DeviceService(host, port));
                device.update(info);
                devices.put(key, device);
                notifyListeners(listener -> listener.onDeviceAdded(this, device));
            } else if (known.update(info)) {
                notifyListeners(listener -> listener.onDeviceUpdated(this, known));
            }
        } catch (IOException e) {
            if (known != null) {
                devices.remove(key);
                notifyListeners(listener -> listener.onDeviceRemoved(this, known));
            }
        } catch (JSONException e) {
            notifyListeners(listener -> listener.onDiscoveryFailed(this, new ServiceCommandError(key + " is not a TV: " + e.getMessage())));
        }
    }

    private void notifyListeners(Consumer<DiscoveryManagerListener> event) {
        DeviceService.post(() -> listeners.forEach(event));
    }
}
