/*
 * Request body holding just a page index, written as "pageidx", for paging through the item
 * listing.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLzgramsRequest {
    @SerializedName("pageidx")
    @Expose
    private int pageidx;

    public GetLzgramsRequest(int pageidx) {
        this.pageidx = pageidx;
    }
}
