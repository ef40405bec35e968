/*
 * One page of LibraryTitle items read from the Titles key, with paging numbers inherited from
 * BasePage; data is null if Titles is absent.
 */
package com.mivenix.android.model.page;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.base.BasePage;

import java.util.List;

public class LibraryPage extends BasePage<LibraryTitle> {
    @SerializedName("Titles")
    @Expose
    public List<LibraryTitle> data;

    @Override
    public List<LibraryTitle> getData() {
        return data;
    }
}
