/*
 * Request body with one integer page index, written as "pageidx", for listing threads page by
 * page.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetThreadsRequest {
    @SerializedName("pageidx")
    @Expose
    private int pageIndex;

    public GetThreadsRequest(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}
