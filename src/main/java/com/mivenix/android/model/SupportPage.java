/*
 * One page of support threads from JSON under the Threads key; getData returns that list as the
 * page's data.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.base.BasePage;

import java.util.List;

public class SupportPage extends BasePage<SupportThread> {

    @Expose
    @SerializedName("Threads")
    public List<SupportThread> data;

    @Override
    public List<SupportThread> getData() {
        return data;
    }
}
