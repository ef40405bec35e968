/*
 * Request body asking for one bundle's details, with the interface language, content language,
 * bundle key and the parentControlled string, each set once in the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBundleDetailsRequest {

    @SerializedName("uxlang")
    @Expose
    private String uxLanguage;

    @SerializedName("lang")
    @Expose
    private String language;

    @SerializedName("bundlekey")
    @Expose
    private String bundleKey;

    /**
     * Gson writes this field as "child", so the JSON carries no "parentControlled" key, and
     * anything matching on the payload must look for "child".
     */
    @SerializedName("child")
    @Expose
    private String parentControlled;

    public GetBundleDetailsRequest(String uxLanguage,
                                   String language,
                                   String bundleKey,
                                   String parentControlled) {
        this.uxLanguage = uxLanguage;
        this.language = language;
        this.bundleKey = bundleKey;
        this.parentControlled = parentControlled;
    }

}
