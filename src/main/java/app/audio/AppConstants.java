package app.audio;

/**
 * Constants shared by the remote-control fragments: the log tag of their key handling.
 */
public final class AppConstants {
    private static final String TAG = "InfoControlFragment";

    private AppConstants() {
    }

    public static String getTag() {
        return TAG;
    }
}
