package com.valvovia.smartremote.remotecontrol.cast.models;

/**
 * The media item received for playing; the media lists mark the entry whose path equals it.
 */
public class ReceivedMediaData {
    private String media_path;

    public String getMedia_path() {
        return media_path;
    }
}
