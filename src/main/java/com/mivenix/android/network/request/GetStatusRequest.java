/*
 * Request body carrying the last message key under "lastmsgkey"; the field is package-private and
 * set in the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetStatusRequest {

    @SerializedName("lastmsgkey")
    @Expose
    String lastMessageKey;

    public GetStatusRequest(String lastMessageKey) {
        this.lastMessageKey = lastMessageKey;
    }
}
