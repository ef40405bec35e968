/*
 * Gson request body for a search, holding interface and content languages, the search text, a page
 * index and a child flag string.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchRequest {
    @Expose
    @SerializedName("uxlang")
    private String uxlang;
    @Expose
    @SerializedName("lang")
    private String lang;
    @Expose
    @SerializedName("srchFor")
    private String srchFor;
    /**
     * Package-private unlike the other fields, but still sent as the JSON number pageidx.
     */
    @Expose
    @SerializedName("pageidx")
    int pageIndex;
    /**
     * Sent under the JSON key child.
     */
    @Expose
    @SerializedName("child")
    private String parentControlled;

    public SearchRequest(String uxlang, String lang, String srchFor, int pageIndex, String parentControlled) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.srchFor = srchFor;
        this.pageIndex = pageIndex;
        this.parentControlled = parentControlled;
    }
}
