package com.mivenix.android.model.purchase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of Google Play's INAPP_PURCHASE_DATA_LIST. Fields use the keys of that JSON.
 */
public class PurchaseData {

    @SerializedName("productId")
    @Expose
    private String productId;

    @SerializedName("purchaseToken")
    @Expose
    private String purchaseToken;

    /**
     * The extra data given when the purchase was made: "type|key|amount|currency|price".
     */
    @SerializedName("developerPayload")
    @Expose
    private String developerPayload;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
