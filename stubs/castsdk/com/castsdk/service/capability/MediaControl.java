// Replacement for the device SDK com.castsdk (not served by any registry): controls what the TV is playing; positions and durations are in milliseconds.
package com.castsdk.service.capability;

import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MediaControl {
    private final DeviceService service;
    private volatile PlayStateListener playStateListener;

    public MediaControl(DeviceService service) {
        this.service = service;
    }

    public void play(ResponseListener<Object> listener) throws JSONException {
        control(new JSONObject().put("action", "play"), listener);
    }

    public void pause(ResponseListener<Object> listener) throws JSONException {
        control(new JSONObject().put("action", "pause"), listener);
    }

    public void rewind(ResponseListener<Object> listener) throws JSONException {
        control(new JSONObject().put("action", "rewind"), listener);
    }

    public void fastForward(ResponseListener<Object> listener) throws JSONException {
        control(new JSONObject().put("action", "fastForward"), listener);
    }

    public void seek(long position, ResponseListener<Object> listener) {
        control(new JSONObject(Map.of("action", "seek", "position", position)), listener);
    }

    public void getPosition(PositionListener listener) {
        service.send("GET", "/api/v2/media", null, reply -> reply.getLong("position"), listener);
    }

    public void getDuration(DurationListener listener) {
        service.send("GET", "/api/v2/media", null, reply -> reply.getLong("duration"), listener);
    }

    /** Reports each change of the TV's play state while connected; a later subscription replaces this one. */
    public void subscribePlayState(PlayStateListener listener) {
        playStateListener = listener;
        service.watch("/api/v2/media", "state", PlayStateStatus::valueOf, listener, () -> playStateListener == listener);
    }

    private void control(JSONObject body, ResponseListener<Object> listener) {
        service.send("POST", "/api/v2/media/control", body, reply -> reply, listener);
    }

    public enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished
    }

    public interface PositionListener extends ResponseListener<Long> {
    }

    public interface DurationListener extends ResponseListener<Long> {
    }

    public interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }
}
