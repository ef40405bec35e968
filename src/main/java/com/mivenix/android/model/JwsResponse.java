/*
 * Holds whether a signature is valid, read from the isValidSignature key; a missing key reads as
 * false.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JwsResponse {

    @Expose
    @SerializedName("isValidSignature")
    public boolean isValidSignature;

    public boolean isValidSignature() {
        return isValidSignature;
    }
}
