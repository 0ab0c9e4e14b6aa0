// Replacement for the device SDK com.castsdk (not served by any registry): casts a URL to the TV, which fetches it itself.
package com.castsdk.service.capability;

import com.castsdk.core.MediaInfo;
import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.sessions.LaunchSession;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayer {
    private final DeviceService service;
    private final MediaControl mediaControl;

    public MediaPlayer(DeviceService service, MediaControl mediaControl) {
        this.service = service;
        this.mediaControl = mediaControl;
    }

    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        launch("image", mediaInfo, false, listener);
    }

    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        launch("media", mediaInfo, shouldLoop, listener);
    }

    private void launch(String type, MediaInfo mediaInfo, boolean loop, LaunchListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("url", mediaInfo.getUrl());
        body.put("mimeType", mediaInfo.getMimeType());
        body.put("title", mediaInfo.getTitle());
        body.put("icon", mediaInfo.getIcon());
        body.put("loop", loop);
        service.send("POST", "/api/v2/media", new JSONObject(body),
                reply -> new MediaLaunchObject(new LaunchSession(service, reply.getString("sessionId")), mediaControl), listener);
    }

    public interface LaunchListener extends ResponseListener<MediaLaunchObject> {
    }

    public static class MediaLaunchObject {
        public final LaunchSession launchSession;
        public final MediaControl mediaControl;

        private MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }
}
