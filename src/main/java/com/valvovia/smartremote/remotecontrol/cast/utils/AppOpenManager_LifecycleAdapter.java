/*
 * Passes process lifecycle events to AppOpenManager without reflection, handling only ON_START by
 * calling onStart. The onAny pass is ignored. When a MethodCallsLogger is given, the call goes
 * ahead only if it approves, so onStart does not run twice for one event.
 */
package com.valvovia.smartremote.remotecontrol.cast.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenManager appOpenManager;

    AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger programLogger) {
        boolean hasLogger = programLogger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || programLogger.approveCall("onStart", 1)) {
                appOpenManager.onStart();
            }
        }
    }
}
