/*
 * Request body for a coin purchase whose only content is the receipt data, written under
 * "receiptdata".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderCoinsRequest {
    @SerializedName("receiptdata")
    @Expose
    String receiptData;

    public OrderCoinsRequest(String receiptData) {
        this.receiptData = receiptData;
    }
}
