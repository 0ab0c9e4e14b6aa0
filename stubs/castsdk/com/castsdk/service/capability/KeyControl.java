// Replacement for the device SDK com.castsdk (not served by any registry): remote keys, typed text and the app list of the TV.
package com.castsdk.service.capability;

import com.castsdk.core.AppInfo;
import com.castsdk.service.DeviceService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyControl {
    private final DeviceService service;

    public KeyControl(DeviceService service) {
        this.service = service;
    }

    public void sendKeyCode(Command command) {
        service.send("POST", "/api/v2/keys", new JSONObject(Map.of("key", command.name())), reply -> reply, null);
    }

    public void sendInputValue(String text) {
        service.send("POST", "/api/v2/text", new JSONObject(Map.of("text", text)), reply -> reply, null);
    }

    public void getAppList(Launcher.AppListListener listener) {
        service.send("GET", "/api/v2/applications", null, reply -> {
            JSONArray apps = reply.getJSONArray("apps");
            List<AppInfo> list = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.add(new AppInfo(app.getString("id"), app.getString("name")));
            }
            return list;
        }, listener);
    }
}
