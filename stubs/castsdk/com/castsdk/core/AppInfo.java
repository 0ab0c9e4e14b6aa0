// Replacement for the device SDK com.castsdk (not served by any registry): one app installed on the TV, as the TV lists it.
package com.castsdk.core;

public class AppInfo {
    private final String id;
    private final String name;

    public AppInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
