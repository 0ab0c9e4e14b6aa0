package listeners;

/** Receives the key codes that the TV tab passes on to its devices page. */
public interface KeyFragmentListener {
    void onKeyCode(int code);
}
