/*
 * Request body for one video: the interface language, the content language and a lookup string
 * under "key", all passed once through the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetEduZoneVideoRequest {
    @SerializedName("uxlang")
    @Expose
    private String uxlang;

    @SerializedName("lang")
    @Expose
    private String lang;

    @SerializedName("key")
    @Expose
    private String key;

    public GetEduZoneVideoRequest(String uxlang, String lang, String key) {
        this.uxlang = uxlang;
        this.lang = lang;
        this.key = key;
    }
}
