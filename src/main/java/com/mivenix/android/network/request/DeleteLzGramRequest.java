/*
 * Request body naming one item to delete by its key, which Gson sends as "lzgramkey".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteLzGramRequest {

    @SerializedName("lzgramkey")
    @Expose
    String lzGramKey;

    public DeleteLzGramRequest(String lzGramKey) {
        this.lzGramKey = lzGramKey;
    }
}
