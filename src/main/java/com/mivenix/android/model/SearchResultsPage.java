/*
 * One page of search results from JSON, holding the search term and the matching entries; getData
 * returns the Results list as this page's data.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.base.BasePage;

import java.util.List;

public class SearchResultsPage extends BasePage<ListSectionEntry> {

    @Expose
    @SerializedName("SearchTerm")
    public String searchTerm;
    @Expose
    @SerializedName("Results")
    public List<ListSectionEntry> results;

    @Override
    public List<ListSectionEntry> getData() {
        return results;
    }
}
