/*
 * Request body pairing a bundle key with purchase receipt data; Gson writes them as "bundlekey"
 * and "receiptdata", and both are set only through the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompleteBundleOrderRequest {
    @SerializedName("bundlekey")
    @Expose
    private String bundleKey;

    @SerializedName("receiptdata")
    @Expose
    private String receiptData;

    public CompleteBundleOrderRequest(String bundleKey, String receiptData) {
        this.bundleKey = bundleKey;
        this.receiptData = receiptData;
    }

}
