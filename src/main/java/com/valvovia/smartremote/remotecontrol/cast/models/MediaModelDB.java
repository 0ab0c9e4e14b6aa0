package com.valvovia.smartremote.remotecontrol.cast.models;

/**
 * A saved document row of MediaDatabase: its name, the path of its local copy, its type (4 for
 * documents), mime type and the time it was last opened (epoch milliseconds).
 */
public class MediaModelDB {
    private String media_name;
    private String media_path;
    private int media_type;
    private String media_mime_type;
    private long timeStamp;

    public MediaModelDB() {
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getMedia_path() {
        return media_path;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public String getMedia_mime_type() {
        return media_mime_type;
    }

    public void setMedia_mime_type(String media_mime_type) {
        this.media_mime_type = media_mime_type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
