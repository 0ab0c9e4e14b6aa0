package listeners;

/** Receives the media and volume key codes (14 to 21) that the home screen hands to the Control tab. */
public interface ControlKeyListener {
    void onControlKey(int code);
}
