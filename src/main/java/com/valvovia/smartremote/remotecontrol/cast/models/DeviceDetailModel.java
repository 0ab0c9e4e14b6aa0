package com.valvovia.smartremote.remotecontrol.cast.models;

/**
 * A saved TV of MediaDatabase: the name the user gave it (deviceName) and the details read from
 * the device when it connected. The IP address identifies the saved entry.
 */
public class DeviceDetailModel {
    private String deviceName;
    private String friendlyName;
    private String ipAddress;
    private String modelName;
    private String modelNumber;

    public DeviceDetailModel() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }
}
