// Replacement for the device SDK com.castsdk (not served by any registry): opens the TV's pointer channel.
package com.castsdk.service.capability;

import com.castsdk.service.DeviceService;

import org.json.JSONObject;

public class MouseControl {
    private final DeviceService service;

    public MouseControl(DeviceService service) {
        this.service = service;
    }

    public void connectMouse() {
        service.send("POST", "/api/v2/mouse", new JSONObject(), reply -> reply, null);
    }
}
