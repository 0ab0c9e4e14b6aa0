// Replacement for the device SDK com.castsdk (not served by any registry): the answer type of the TV's app list.
package com.castsdk.service.capability;

import com.castsdk.core.AppInfo;
import com.castsdk.service.capability.listeners.ResponseListener;

import java.util.List;

public interface Launcher {
    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }
}
