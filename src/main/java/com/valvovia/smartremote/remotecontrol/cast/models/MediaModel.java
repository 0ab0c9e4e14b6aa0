/*
 * Holds one media item's fields with no logic of its own: each setter stores its argument as given
 * and each getter returns it, so the String fields stay null and the int fields 0 until a setter
 * runs. Values such as size, duration, file count and date are kept as String, so whoever reads
 * them converts them.
 */
package com.valvovia.smartremote.remotecontrol.cast.models;

import java.io.Serializable;

/**
 * One media item or album shown in the media lists and cast by ConnectionService. It travels
 * between screens and the service as a Serializable extra. media_type: 1 video, 2 image, 3 audio,
 * 4 document; albums use 5 (images), 6 (audio) and 7 (videos). date holds the text of a number
 * (epoch seconds from the MediaStore, or a millisecond timestamp for documents).
 */
public class MediaModel implements Serializable {
    /**
     * Fixed at 1, so an instance serialized into an extra can still be read back after compatible
     * changes to this class, such as an added field, which then arrives as null or 0; changing a
     * field's type breaks reading.
     */
    private static final long serialVersionUID = 1L;

    private String media_name;
    private String media_path;
    /**
     * An int that defaults to 0, which matches none of the codes 1 to 7, so an item whose type is
     * never set falls in no media or album category.
     */
    private int media_type;
    private String media_thumb;
    private String media_folder_name;
    private String media_duration;
    private String media_id;
    private String media_mime_type;
    private String media_size;
    /**
     * Check media_type before turning this into a time: the same digits count seconds for
     * MediaStore items and milliseconds for documents, a factor of 1000 apart.
     */
    private String date;
    private String bucket_id;
    private String number_of_files;
    private int current_position;
    private String audio_artist;

    public MediaModel() {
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

    public String getMedia_thumb() {
        return media_thumb;
    }

    public void setMedia_thumb(String media_thumb) {
        this.media_thumb = media_thumb;
    }

    public String getMedia_folder_name() {
        return media_folder_name;
    }

    public void setMedia_folder_name(String media_folder_name) {
        this.media_folder_name = media_folder_name;
    }

    public String getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getMedia_mime_type() {
        return media_mime_type;
    }

    public void setMedia_mime_type(String media_mime_type) {
        this.media_mime_type = media_mime_type;
    }

    public void setMedia_size(String media_size) {
        this.media_size = media_size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBucket_id() {
        return bucket_id;
    }

    public void setBucket_id(String bucket_id) {
        this.bucket_id = bucket_id;
    }

    public String getNumber_of_files() {
        return number_of_files;
    }

    public void setNumber_of_files(String number_of_files) {
        this.number_of_files = number_of_files;
    }

    public int getCurrent_position() {
        return current_position;
    }

    public void setCurrent_position(int current_position) {
        this.current_position = current_position;
    }

    public String getAudio_artist() {
        return audio_artist;
    }

    public void setAudio_artist(String audio_artist) {
        this.audio_artist = audio_artist;
    }
}
