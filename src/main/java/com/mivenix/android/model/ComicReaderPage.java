/*
 * Represents one comic page for the reader: its page key, the title and store-title keys it
 * belongs to, and its list of Frame objects in JSON order, all read-only once Gson has filled
 * them.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComicReaderPage {

    @Expose
    @SerializedName("PageKey")
    private String pageKey;

    @Expose
    @SerializedName("TitleKey")
    private String titleKey;

    @Expose
    @SerializedName("StoreTitleKey")
    private String storeTitleKey;

    @Expose
    @SerializedName("Frames")
    private List<Frame> frames;

    public String getPageKey() {
        return pageKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getStoreTitleKey() {
        return storeTitleKey;
    }

    public List<Frame> getFrames() {
        return frames;
    }
}
