/*
 * Request body for a page of a publisher's titles: both languages, the publisher key, an integer
 * page index and parentControlled, all set by the constructor in that order.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTitlesByPublisherRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxLang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("publisherkey")
    @Expose
    private String publisherKey;

    @SerializedName("pageidx")
    @Expose
    private int pageIdx;

    /**
     * This is written to JSON as "child" rather than under the field name.
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetTitlesByPublisherRequest(String uxLang, String lang, String publisherKey, int pageIdx, String parentControlled) {
        this.uxLang = uxLang;
        this.lang = lang;
        this.publisherKey = publisherKey;
        this.pageIdx = pageIdx;
        this.parentControlled = parentControlled;
    }

}
