/*
 * Request body for one page of titles in a genre, carrying both languages, the genre code, an
 * integer page index and the parentControlled string.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTitlesByGenreRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxLang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("genrecode")
    @Expose
    private String genreCode;

    @SerializedName("pageidx")
    @Expose
    private int pageIdx;

    /**
     * This goes out under the key "child", while pageIdx above is written as "pageidx".
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;


    public GetTitlesByGenreRequest(String uxLang, String lang, String genreCode, int pageIdx, String parentControlled) {
        this.uxLang = uxLang;
        this.lang = lang;
        this.genreCode = genreCode;
        this.pageIdx = pageIdx;
        this.parentControlled = parentControlled;
    }

}
