// Replacement for the device SDK com.castsdk (not served by any registry): one cast on the TV; closing it clears the TV's screen if it is still showing.
package com.castsdk.service.sessions;

import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.listeners.ResponseListener;

import org.json.JSONObject;

import java.util.Map;

public class LaunchSession {
    private final DeviceService service;
    private final String sessionId;

    public LaunchSession(DeviceService service, String sessionId) {
        this.service = service;
        this.sessionId = sessionId;
    }

    public void close(ResponseListener<Object> listener) {
        service.send("POST", "/api/v2/media/control", new JSONObject(Map.of("action", "close", "sessionId", sessionId)), reply -> reply, listener);
    }
}
