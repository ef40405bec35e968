/*
 * Request body naming one bundle, which Gson sends as a single "bundlekey" field for a preorder
 * check.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckBundlePreorderRequest {
    @SerializedName("bundlekey")
    @Expose
    String bundleKey;

    public CheckBundlePreorderRequest(String bundleKey) {
        this.bundleKey = bundleKey;
    }
}
