/*
 * Stores the app's settings in one private SharedPreferences file, opened once in the constructor
 * together with one editor that every setter shares. Each setter puts a single value and calls
 * commit, so the value is written before the setter returns and the matching getter sees it at
 * once. Each getter reads from the preferences with a fixed fallback for keys never written: 3 for
 * the sorting types, 5 for the slide-show duration, true for the first-install flag, false for the
 * other flags, 0 for count and reward time, and "" for the remote config. Some keys are string
 * literals and others are private constants. A getter and a setter share a value only when they
 * use the same key.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Kept for the object's lifetime. Every setter commits right after its put, so no edit stays
     * pending from one call to the next.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    private static final String KEY_IMAGE_ALWAYS_IN_TV = "KEY_FOR_IMAGE_ALWAYS_IN_TV";
    private static final String KEY_VIDEO_ALWAYS_IN_TV = "KEY_FOR_VIDEO_ALWAYS_IN_TV";
    private static final String KEY_AUDIO_ALWAYS_IN_TV = "KEY_FOR_AUDIO_ALWAYS_IN_TV";
    private static final String KEY_INSTALL_APP_FIRST_TIME = "KEY_FOR_INSTALL_APP_FIRST_TIME";
    private static final String KEY_COUNT = "KEY_FOR_COUNT";
    private static final String KEY_REWARD_TIME = "KEY_REWARD_TIME";
    private static final String KEY_REMOTE_CONFIG = "KEY_REMOTE_CONFIG";

    private static final String KEY_ACCEPT_TERMS = "KEY_FOR_ACCEPT_TERMS";

    int unusedCounter = 0;

    public AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only. Every instance built with any
        // Context opens the same named file, so all instances see the same values.
        prefs = context.getSharedPreferences("power_bomb", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public void setVideoSortingType(int videoSortingType) {

        editor.putInt("video_sorting_type", videoSortingType);
        // commit writes synchronously and returns a success flag, which is ignored here and in the
        // other setters.
        editor.commit();
    }


    public int getAudioSortingType() {
        return prefs.getInt("audio_sorting_type", 3);
    }

    public void setAudioSortingType(int audioSortingType) {

        editor.putInt("audio_sorting_type", audioSortingType);
        editor.commit();
    }

    public int getDocumentSortingType() {
        return prefs.getInt("document_sorting_type", 3);
    }

    public void setDocumentSortingType(int documentSortingType) {

        editor.putInt("document_sorting_type", documentSortingType);
        editor.commit();
    }


    public int getImageSlideShowDuration() {
        return prefs.getInt("image_slide_show_duration", 5);
    }

    public void setImageSlideShowDuration(int slideShowDuration) {

        editor.putInt("image_slide_show_duration", slideShowDuration);
        editor.commit();
    }


    public int getImageSortingType() {
        return prefs.getInt("image_sorting_type", 3);
    }

    public void setImageSortingType(int imageSortingType) {

        editor.putInt("image_sorting_type", imageSortingType);
        editor.commit();
    }

    public void setImageAlwaysInTv(boolean enabled) {

        editor.putBoolean(KEY_IMAGE_ALWAYS_IN_TV, enabled);
        editor.commit();
    }

    public void setVideoAlwaysInTv(boolean enabled) {

        editor.putBoolean(KEY_VIDEO_ALWAYS_IN_TV, enabled);
        editor.commit();
    }

    public void setAcceptTerms( boolean enabled) {
        editor.putBoolean(KEY_ACCEPT_TERMS, enabled);
        editor.commit();
    }
    public boolean isAcceptTerms() {
        return prefs.getBoolean(KEY_ACCEPT_TERMS, false);
    }

    /**
     * The parameter holds a count despite its name. AppState.adCount copies this stored value
     * once, when AppState is first loaded.
     */
    public void setCount( int enabled) {
        editor.putInt(KEY_COUNT, enabled);
        editor.commit();
    }

    public int getCount() {
        return prefs.getInt(KEY_COUNT, 0);
    }

    public void setAudioAlwaysInTv(boolean enabled) {

        editor.putBoolean(KEY_AUDIO_ALWAYS_IN_TV, enabled);
        editor.commit();
    }

    public void setAutoplayOn(boolean autoplayOn) {
        editor.putBoolean("is_autoplay_on", autoplayOn);
        editor.commit();
    }

    public boolean isAutoplayOn() {
        return prefs.getBoolean("is_autoplay_on", false);
    }

    /**
     * Defaults to true while the key has never been written.
     */
    public boolean isInstallAppFirstTime() {
        return prefs.getBoolean(KEY_INSTALL_APP_FIRST_TIME, true);
    }
    /**
     * Holds milliseconds since the epoch. UiUtils.isTimeValid reads it back with new Date(...).
     */
    public void setRewardTime( long time) {
        editor.putLong(KEY_REWARD_TIME, time);
        editor.commit();
    }
    /**
     * The 0 fallback means "no reward time". UiUtils.isTimeValid returns true at once for 0.
     */
    public long getRewardTime() {
        return prefs.getLong(KEY_REWARD_TIME, 0);
    }

    public void setMediaPlaying(boolean mediaPlaying) {
        editor.putBoolean("is_media_playing", mediaPlaying);
        editor.commit();
    }

    public boolean isMediaPlaying() {
        return prefs.getBoolean("is_media_playing", false);
    }

    public void setServiceStartedFromImage(boolean isServiceStartedFromImage) {
        editor.putBoolean("is_service_started_from_image", isServiceStartedFromImage);
        editor.commit();
    }

    public boolean isServiceStartedFromImage() {
        return prefs.getBoolean("is_service_started_from_image", false);
    }

    public int getVideoSortingType() {
        return prefs.getInt("video_sorting_type", 3);

    }


    public void setRemoteConfig(String config) {
        editor.putString(KEY_REMOTE_CONFIG, config);
        editor.commit();
    }
    /**
     * Returns "" rather than null when no config was stored, so callers can test for emptiness
     * without a null check.
     */
    public String getRemoteConfig() {
        return prefs.getString(KEY_REMOTE_CONFIG, "");
    }

}
