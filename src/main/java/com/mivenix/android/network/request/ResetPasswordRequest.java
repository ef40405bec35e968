/*
 * Gson request body holding an old and a new password under the JSON keys oldpass and newpass, set
 * only by the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPasswordRequest {
    @Expose
    @SerializedName("oldpass")
    private String oldpass;
    @Expose
    @SerializedName("newpass")
    private String newpass;

    public ResetPasswordRequest(String oldpass, String newpass) {
        this.oldpass = oldpass;
        this.newpass = newpass;
    }
}
