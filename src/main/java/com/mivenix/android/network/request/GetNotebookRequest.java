/*
 * Request body whose only content is the notebook page index, serialized under "pageidx".
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetNotebookRequest {
    @SerializedName("pageidx")
    @Expose
    private int pageidx;

    public GetNotebookRequest(int pageidx) {
        this.pageidx = pageidx;
    }
}
