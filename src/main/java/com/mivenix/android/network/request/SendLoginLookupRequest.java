package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the server to mail the login names registered with an email address, in the interface
 * language.
 */
public class SendLoginLookupRequest {

    @SerializedName("platform")
    @Expose
    private String platform;

    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("email")
    @Expose
    private String email;

    public SendLoginLookupRequest(String platform, String uxlang, String email) {
        this.platform = platform;
        this.uxlang = uxlang;
        this.email = email;
    }
}
