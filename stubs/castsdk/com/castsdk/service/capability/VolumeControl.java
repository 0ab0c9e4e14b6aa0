// Replacement for the device SDK com.castsdk (not served by any registry): reads the TV's volume (0-100) and mute state.
package com.castsdk.service.capability;

import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.listeners.ResponseListener;

public class VolumeControl {
    private final DeviceService service;

    public VolumeControl(DeviceService service) {
        this.service = service;
    }

    public void getVolume(VolumeListener listener) {
        service.send("GET", "/api/v2/volume", null, reply -> (float) reply.getDouble("volume"), listener);
    }

    public void getMute(MuteListener listener) {
        service.send("GET", "/api/v2/volume", null, reply -> reply.getBoolean("mute"), listener);
    }

    public interface VolumeListener extends ResponseListener<Float> {
    }

    public interface MuteListener extends ResponseListener<Boolean> {
    }
}
