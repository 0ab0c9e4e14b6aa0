// Replacement for the device SDK com.castsdk (not served by any registry): the remote keys sent to the TV by name.
package com.castsdk.service.capability;

public enum Command {
    KEY_POWER, KEY_HOME, KEY_INFO, KEY_GUIDE, KEY_CHANNEL_LIST,
    KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_ENTER,
    KEY_RED, KEY_GREEN, KEY_YELLOW, KEY_CYAN,
    KEY_PLAY, KEY_PAUSE, KEY_STOP, KEY_REWIND, KEY_FAST_FORWARD,
    KEY_VOLUME_UP, KEY_VOLUME_DOWN, KEY_MUTE,
    NUMBER_0, NUMBER_1, NUMBER_2, NUMBER_3, NUMBER_4, NUMBER_5, NUMBER_6, NUMBER_7, NUMBER_8, NUMBER_9
}
