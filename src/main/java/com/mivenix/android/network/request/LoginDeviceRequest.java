/*
 * Request body for a login tied to a device. It carries the credentials, the platform, a device ID
 * and description, an ID to replace and an integer version, each written under a short JSON key.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginDeviceRequest {

    /**
     * The username and password go out as "login" and "pass", the same keys LoginRequest uses.
     */
    @SerializedName("login")
    @Expose
    private String username;

    @SerializedName("pass")
    @Expose
    private String password;

    @SerializedName("platform")
    @Expose
    private String platform;

    @SerializedName("devID")
    @Expose
    private String deviceId;

    @SerializedName("devDesc")
    @Expose
    private String deviceDescription;

    /**
     * Key spelling is case-sensitive: "devID" and "replaceID" keep an uppercase "ID", unlike the
     * other keys.
     */
    @SerializedName("replaceID")
    @Expose
    private String replaceId;

    @SerializedName("version")
    @Expose
    private int version;

    public LoginDeviceRequest(String username,
                              String password,
                              String platform,
                              String deviceId,
                              String deviceDescription,
                              String replaceId,
                              int version) {
        this.username = username;
        this.password = password;
        this.platform = platform;
        this.deviceId = deviceId;
        this.deviceDescription = deviceDescription;
        this.replaceId = replaceId;
        this.version = version;
    }
}
