/*
 * One page of LZGram items, whose list comes from the LZGrams key while the page index and count
 * come from BasePage.
 */
package com.mivenix.android.model.page;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.LZGram;
import com.mivenix.android.model.base.BasePage;

import java.util.List;

public class LZGramsPage extends BasePage<LZGram> {
    @SerializedName("LZGrams")
    @Expose
    public List<LZGram> data;

    @Override
    public List<LZGram> getData() {
        return data;
    }
}
