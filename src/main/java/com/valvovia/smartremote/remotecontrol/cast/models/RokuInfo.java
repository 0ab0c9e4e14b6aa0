/*
 * Holds three strings, a model, a model name and a location, behind plain getters and setters. The
 * no-argument constructor leaves all three null until they are set.
 */
package com.valvovia.smartremote.remotecontrol.cast.models;

public class RokuInfo {

    String rokuModel;
    String rokuModelName;
    String rokuLocation;



    public RokuInfo() {
    }

    public String getRokuLocation() {
        return rokuLocation;
    }

    public String getRokuModel() {
        return rokuModel;
    }

    public String getRokuModelName() {
        return rokuModelName;
    }

    public void setRokuLocation(String rokuLocation) {
        this.rokuLocation = rokuLocation;
    }

    public void setRokuModelName(String rokuModelName) {
        this.rokuModelName = rokuModelName;
    }

    public void setRokuModel(String rokuModel) {
        this.rokuModel = rokuModel;
    }
}
