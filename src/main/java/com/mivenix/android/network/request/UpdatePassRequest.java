/*
 * Gson request body with the old password under oldpass and the new one under pass, set only by
 * the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdatePassRequest {
    @Expose
    @SerializedName("oldpass")
    private String oldpass;
    @Expose
    @SerializedName("pass")
    private String pass;

    public UpdatePassRequest(String oldpass, String pass) {
        this.oldpass = oldpass;
        this.pass = pass;
    }
}
