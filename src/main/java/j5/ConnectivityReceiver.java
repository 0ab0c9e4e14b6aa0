/*
 * Maps each of three broadcast actions to one call on the ConnectionService it was built with, and
 * keeps no state of its own beyond that service.
 */
package j5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvovia.smartremote.remotecontrol.cast.service.ConnectionService;

/**
 * Receives the cast notification's buttons for ConnectionService: stop ends the cast, pause and
 * play pause and resume the media on the TV.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Public so the intents for the notification's buttons can carry exactly these actions; any
     * other string is not matched.
     */
    public static final String ACTION_STOP = "com.example.me.castnewproject1.delete";
    public static final String ACTION_PAUSE = "com.example.me.castnewproject1.pause";
    public static final String ACTION_PLAY = "com.example.me.castnewproject1.play";

    private final ConnectionService service;

    public ConnectivityReceiver(Context context, ConnectionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action other than the three matches no case, so the broadcast is dropped and nothing
        // is called.
        switch (intent.getAction()) {
            case ACTION_STOP:
                service.stopCasting();
                break;
            case ACTION_PAUSE:
                service.pause();
                break;
            case ACTION_PLAY:
                service.play();
                break;
        }
    }
}
