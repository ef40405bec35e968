/*
 * Request body for the home screen, sending the interface and content languages, a platform string
 * and the parentControlled value.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetHomeRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("platform")
    @Expose
    private String platform;

    /**
     * This is written under the JSON key "child", and the value is a string, not a boolean.
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetHomeRequest(String uxlang, String lang, String platform, String parentControlled) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.platform = platform;
        this.parentControlled = parentControlled;
    }

}
