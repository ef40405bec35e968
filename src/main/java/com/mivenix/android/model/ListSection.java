/*
 * Describes one titled section of a list: its key, the entries on the current page and its paging
 * position, PageIdx of PageCnt. The constructor sets all five fields, while Gson fills the same
 * public fields straight from JSON; getters return them unchanged.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListSection {

    @Expose
    @SerializedName("Key")
    public String key;
    @Expose
    @SerializedName("Title")
    public String title;
    @Expose
    @SerializedName("PageIdx")
    public int pageIdx;
    @Expose
    @SerializedName("PageCnt")
    public int pageCnt;
    @Expose
    @SerializedName("Contents")
    public List<ListSectionEntry> contents;

    public ListSection(String key, String title, int pageIdx, int pageCnt, List<ListSectionEntry> contents) {
        this.key = key;
        this.title = title;
        this.pageIdx = pageIdx;
        this.pageCnt = pageCnt;
        this.contents = contents;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public int getPageCnt() {
        return pageCnt;
    }

    public List<ListSectionEntry> getContents() {
        return contents;
    }
}
