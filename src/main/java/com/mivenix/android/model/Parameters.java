/*
 * Carries a single JSON parameter, pageidx, kept as a string and not as a number.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parameters {
    @Expose
    @SerializedName("pageidx")
    public String pageIndex;

    public String getPageIndex() {
        return pageIndex;
    }
}
