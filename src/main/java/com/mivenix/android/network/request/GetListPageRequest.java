/*
 * Request body for one page of a list: both languages, the list key, an integer page index and the
 * parentControlled string.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetListPageRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("listkey")
    @Expose
    private String listkey;

    @SerializedName("pageidx")
    @Expose
    private int pageidx;

    /**
     * This is sent as "child", the same key the other catalog requests use for parentControlled.
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetListPageRequest(String uxlang, String lang, String listkey, int pageidx, String parentControlled) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.listkey = listkey;
        this.pageidx = pageidx;
        this.parentControlled = parentControlled;
    }

}
