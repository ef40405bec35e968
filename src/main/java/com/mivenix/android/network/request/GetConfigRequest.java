/*
 * Request body for configuration, carrying only the interface language ("uxlang") and content
 * language ("lang"), both fixed at construction.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetConfigRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    public GetConfigRequest(String uxlang, String lang) {
        this.uxlang = uxlang;
        this.lang = lang;
    }
}
