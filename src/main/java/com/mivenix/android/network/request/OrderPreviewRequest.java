/*
 * Gson request body carrying one key, whose entkey value is written under the JSON name titlekey.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPreviewRequest {
    @Expose
    @SerializedName("titlekey")
    private String entkey;

    public OrderPreviewRequest(String entkey) {
        this.entkey = entkey;
    }
}
