/*
 * Request body carrying a promo code, which Gson writes as the JSON field "promocode"; it holds no
 * other data.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClaimPromoCodeRequest {

    @SerializedName("promocode")
    @Expose
    private String promocode;

    public ClaimPromoCodeRequest(String promocode) {
        this.promocode = promocode;
    }

}
