package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sets a new password with the token from a password reset link. The new password goes under
 * "newpass", as in ResetPasswordRequest.
 */
public class ResetPasswordTokenRequest {

    @Expose
    @SerializedName("login")
    private String login;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("newpass")
    private String newpass;

    public ResetPasswordTokenRequest(String login, String token, String newpass) {
        this.login = login;
        this.token = token;
        this.newpass = newpass;
    }
}
