/*
 * Request body for one page of order history; pageIndex goes out under the key "pageidx".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetOrderHistoryRequest {
    @SerializedName("pageidx")
    @Expose
    int pageIndex;

    public GetOrderHistoryRequest(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
