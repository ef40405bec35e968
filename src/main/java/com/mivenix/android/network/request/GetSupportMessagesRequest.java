/*
 * Request body for one page of messages in a support thread, sent as "threadkey" plus an integer
 * "pageidx".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSupportMessagesRequest {

    @SerializedName("threadkey")
    @Expose
    String threadKey;

    @SerializedName("pageidx")
    @Expose
    int pageIndex;

    public GetSupportMessagesRequest(String threadKey, int pageIndex) {
        this.threadKey = threadKey;
        this.pageIndex = pageIndex;
    }
}
