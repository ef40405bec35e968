/*
 * Request body for a plain login with credentials, a platform and an integer version, without the
 * device fields that LoginDeviceRequest adds.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("login")
    @Expose
    private String login;

    @SerializedName("pass")
    @Expose
    private String pass;

    @SerializedName("platform")
    @Expose
    private String platform;

    /**
     * The version is an int, so Gson writes it as a JSON number.
     */
    @SerializedName("version")
    @Expose
    private int version;

    public LoginRequest(String login, String pass, String platform, int version) {
        this.login = login;
        this.pass = pass;
        this.platform = platform;
        this.version = version;
    }
}
