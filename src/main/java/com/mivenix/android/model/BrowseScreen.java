/*
 * Holds the list of ListSection objects read from the Sections key of a browse-screen response;
 * toString prints those sections through their own toString.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrowseScreen {

    @Expose
    @SerializedName("Sections")
    public List<ListSection> sections;

    public List<ListSection> getSections() {
        return sections;
    }

    @Override
    public String toString() {
        return "BrowseScreen{" +
                "sections=" + sections.toString() +
                '}';
    }
}
