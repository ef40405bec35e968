/*
 * Holds a terms-and-conditions text and its integer version, read from the JSON keys Body and
 * Version; a missing Version leaves zero.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsConditions {
    @SerializedName("Body")
    @Expose
    public String body;

    @SerializedName("Version")
    @Expose
    public int version;

    public int getVersion() {
        return version;
    }

    public String getBody() {
        return body;
    }
}
