/*
 * Request body with only an integer page index, sent as "pageidx", for paging through the library.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLibraryRequest {
    @SerializedName("pageidx")
    @Expose
    private int pageidx;

    public GetLibraryRequest(int pageidx) {
        this.pageidx = pageidx;
    }
}
