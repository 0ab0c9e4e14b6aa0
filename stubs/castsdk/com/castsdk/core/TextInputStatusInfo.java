// Replacement for the device SDK com.castsdk (not served by any registry): the state of the TV's text field, as the TV reports it.
package com.castsdk.core;

public class TextInputStatusInfo {
    private final String text;

    public TextInputStatusInfo(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "TextInputStatusInfo{text=" + text + "}";
    }
}
