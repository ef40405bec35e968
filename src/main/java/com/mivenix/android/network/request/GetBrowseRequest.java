/*
 * Request body for a browse section, carrying the interface and content languages, the section
 * name and the parentControlled value, all as strings.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBrowseRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("section")
    @Expose
    private String section;

    /**
     * The parentControlled value goes out under the key "child", not under its field name.
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetBrowseRequest(String uxlang, String lang, String section, String parentControlled) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.section = section;
        this.parentControlled = parentControlled;
    }
}
