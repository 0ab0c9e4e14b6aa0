package listeners;

/** Receives the key codes that the TV tab passes on to its info page. */
public interface InfoFragmentListener {
    void onKeyEvent(int code);
}
