/*
 * Request body for one page of a section listing, carrying both languages, the section name and an
 * integer page index.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetEduZoneRequest {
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
     * The field is named pageid, but Gson writes it as "pageidx".
     */
    @SerializedName("pageidx")
    @Expose
    private int pageid;

    public GetEduZoneRequest(String uxlang, String lang, String section, int pageid) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.section = section;
        this.pageid = pageid;
    }
}
