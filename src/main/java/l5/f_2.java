package l5;

import android.view.View;

/**
 * Press feedback for list items (UiUtils.handleTouch): b shrinks and dims the touched view while
 * the finger is down, a restores it.
 */
public final class f_2 {
    private static final long DURATION_MS = 100;

    private f_2() {
    }

    public static void a(View view) {
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION_MS).start();
    }

    public static void b(View view) {
        view.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.7f).setDuration(DURATION_MS).start();
    }
}
