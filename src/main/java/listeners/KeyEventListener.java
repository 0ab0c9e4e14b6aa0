package listeners;

/** Receives the remote's key codes that the home screen hands to the TV tab. */
public interface KeyEventListener {
    void dispatchKey(int code);
}
