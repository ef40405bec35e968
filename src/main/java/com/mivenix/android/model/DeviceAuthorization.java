/*
 * Holds whether this device is authorized, a token and a list of other devices, and converts
 * itself to and from JSON with a default Gson.
 */
package com.mivenix.android.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceAuthorization {

    @Expose
    @SerializedName("IsDeviceAuthorized")
    boolean isDeviceAuthorized;

    @Expose
    @SerializedName("Tkn")
    String authToken;

    @Expose
    @SerializedName("OtherDevices")
    List<Device> otherDevices;

    public String getAuthToken() {
        return authToken;
    }

    public boolean isDeviceAuthorized() {
        return isDeviceAuthorized;
    }

    public List<Device> getOtherDevices() {
        return otherDevices;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static DeviceAuthorization fromJson(String json) {
        return new Gson().fromJson(json, DeviceAuthorization.class);
    }
}
