package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for the demo title of a language pair, in the given image quality.
 */
public class GetDemoTitleRequest {

    @SerializedName("platform")
    @Expose
    private String platform;

    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("quality")
    @Expose
    private String quality;

    public GetDemoTitleRequest(String platform, String uxlang, String lang, String quality) {
        this.platform = platform;
        this.uxlang = uxlang;
        this.lang = lang;
        this.quality = quality;
    }
}
