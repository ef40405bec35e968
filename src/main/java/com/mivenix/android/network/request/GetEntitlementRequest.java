/*
 * Request body that names a single title, which Gson sends as "titlekey", for an entitlement
 * lookup.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetEntitlementRequest {
    @SerializedName("titlekey")
    @Expose
    private String titleKey;

    public GetEntitlementRequest(String titleKey) {
        this.titleKey = titleKey;
    }
}
