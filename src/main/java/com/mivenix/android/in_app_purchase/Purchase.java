package com.mivenix.android.in_app_purchase;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A purchase the billing service reports after the buy screen (its INAPP_PURCHASE_DATA JSON). The
 * token is what the server checks the order against and what consume takes.
 */
public class Purchase {
    @SerializedName("productId")
    private String sku;

    @SerializedName("purchaseToken")
    private String token;

    static Purchase fromJson(String purchaseData) {
        return new Gson().fromJson(purchaseData, Purchase.class);
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
