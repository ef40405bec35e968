/*
 * Gson request body carrying an interface language and a content language under the JSON keys
 * uxlang and lang, set by the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateLangsRequest {
    @Expose
    @SerializedName("uxlang")
    private String uxlang;
    @Expose
    @SerializedName("lang")
    private String lang;

    public UpdateLangsRequest(String uxlang, String lang) {
        this.uxlang = uxlang;
        this.lang = lang;
    }
}
