/*
 * Request body for a single title's details: the interface language, content language, title key
 * and the parentControlled string.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTitleDetailsRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("titlekey")
    @Expose
    private String titlekey;

    /**
     * Gson writes this under "child", the same key the other title and bundle requests use.
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetTitleDetailsRequest(String uxlang, String lang, String titlekey, String parentControlled) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.titlekey = titlekey;
        this.parentControlled = parentControlled;
    }

}
