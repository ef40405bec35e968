package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to mail a password reset link for a login name, in the interface language.
 */
public class SendPasswordResetRequest {

    @SerializedName("platform")
    @Expose
    private String platform;

    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("login")
    @Expose
    private String login;

    public SendPasswordResetRequest(String platform, String uxlang, String login) {
        this.platform = platform;
        this.uxlang = uxlang;
        this.login = login;
    }
}
