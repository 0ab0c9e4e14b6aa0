package l5;

import android.view.View;

/**
 * Press feedback for list items (UiUtils.handleTouch): press shrinks and dims the touched view
 * while the finger is down, release restores it.
 */
public final class PressFeedback {
    private static final long DURATION_MS = 100;

    private PressFeedback() {
    }

    public static void release(View view) {
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION_MS).start();
    }

    public static void press(View view) {
        view.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.7f).setDuration(DURATION_MS).start();
    }
}
