/*
 * Request body naming a support thread and one message in it, written as "threadkey" and "msgkey",
 * to mark that message read.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MarkSupportMessageReadRequest {
    @SerializedName("threadkey")
    @Expose
    private String threadKey;

    @SerializedName("msgkey")
    @Expose
    private String messageKey;

    public MarkSupportMessageReadRequest(String threadKey, String messageKey) {
        this.threadKey = threadKey;
        this.messageKey = messageKey;
    }
}
