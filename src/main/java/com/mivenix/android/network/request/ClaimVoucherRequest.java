/*
 * Request body holding one voucher code, which Gson serializes under the key "code".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClaimVoucherRequest {

    @SerializedName("code")
    @Expose
    String code;

    public ClaimVoucherRequest(String code) {
        this.code = code;
    }
}
