/*
 * Request body for a page of titles in a series, with the same shape as the genre and publisher
 * requests but keyed by "serieskey".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTitlesBySeriesRequest {

    @SerializedName("uxlang")
    @Expose
    private String uxLang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("serieskey")
    @Expose
    private String seriesKey;

    @SerializedName("pageidx")
    @Expose
    private int pageIdx;

    /**
     * Gson uses the key "child" for this string, as the sibling catalog requests do.
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetTitlesBySeriesRequest(String uxLang, String lang, String seriesKey, int pageIdx, String parentControlled) {
        this.uxLang = uxLang;
        this.lang = lang;
        this.seriesKey = seriesKey;
        this.pageIdx = pageIdx;
        this.parentControlled = parentControlled;
    }


}
