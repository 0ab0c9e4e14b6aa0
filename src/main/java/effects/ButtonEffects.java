package effects;

import android.annotation.SuppressLint;
import android.view.View;

import com.valvovia.smartremote.remotecontrol.cast.utils.UiUtils;

/** The press effect of the remote's buttons: shown while the button is held. */
public final class ButtonEffects {

    @SuppressLint("ClickableViewAccessibility")
    public static void applyPressEffect(View view) {
        view.setOnTouchListener((v, event) -> {
            UiUtils.handleTouch(event, v);
            return false;
        });
    }
}
