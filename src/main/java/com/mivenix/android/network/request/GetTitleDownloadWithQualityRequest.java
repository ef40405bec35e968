/*
 * Request body naming a title and a quality string, sent as "titlekey" and "quality"; the
 * constructor stores the quality value as given.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetTitleDownloadWithQualityRequest {

    @SerializedName("titlekey")
    @Expose
    private String titleKey;

    @SerializedName("quality")
    @Expose
    private String quality;

    public GetTitleDownloadWithQualityRequest(String titleKey, String quality) {
        this.titleKey = titleKey;
        this.quality = quality;
    }


}
