package com.valvovia.smartremote.remotecontrol.cast.models;

/**
 * EventBus event posted by the remote fragments when a key is pressed; value is the key code that
 * RemoteHomeActivity sends to the TV.
 */
public class ButtonKeyEvent {
    public final int value;

    public ButtonKeyEvent(int value) {
        this.value = value;
    }
}
