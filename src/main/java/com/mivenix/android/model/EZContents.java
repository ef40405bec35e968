/*
 * Holds one page of a section's entries as parsed by Gson, together with the section key, the page
 * index and count, and a banner image URL and link.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EZContents {
    @SerializedName("SectKey")
    @Expose
    public String sectKey;

    /**
     * pageIdx and pageCnt are stored as received, and nothing here checks that the index is below
     * the count.
     */
    @SerializedName("PageIdx")
    @Expose
    public int pageIdx;

    @SerializedName("PageCnt")
    @Expose
    public int pageCnt;

    @SerializedName("BannerURL")
    @Expose
    public String bannerURL;

    @SerializedName("BannerLink")
    @Expose
    public String bannerLink;

    /**
     * Stays null when the JSON has no Entries key, so callers must check before iterating.
     */
    @SerializedName("Entries")
    @Expose
    public List<EZEntry> entries;

    public String getSectKey() {
        return sectKey;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public int getPageCnt() {
        return pageCnt;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public List<EZEntry> getEntries() {
        return entries;
    }
}
