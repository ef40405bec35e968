package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The terms in the interface language. The version is the last one accepted on this device, -1
 * when none was.
 */
public class GetTermsConditionsRequest {

    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("platform")
    @Expose
    private String platform;

    @SerializedName("tcversion")
    @Expose
    private int lastVersion;

    public GetTermsConditionsRequest(String uxlang, String platform, int lastVersion) {
        this.uxlang = uxlang;
        this.platform = platform;
        this.lastVersion = lastVersion;
    }
}
