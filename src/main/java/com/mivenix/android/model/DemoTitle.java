/*
 * Holds one title record that Gson reads from JSON. Each field is filled from the key named in its
 * @SerializedName annotation, and each getter returns the stored value unchanged.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DemoTitle {

    @Expose
    @SerializedName("TitleKey")
    String titleKey;

    @Expose
    @SerializedName("Title")
    String title;

    @Expose
    @SerializedName("Pages")
    int pages;

    /**
     * Filled from the JSON key ThumbCDN, so the server key and the field name differ.
     */
    @Expose
    @SerializedName("ThumbCDN")
    String imageUrl;

    @Expose
    @SerializedName("StartPage")
    int startPage;

    @Expose
    @SerializedName("DownloadURL")
    String downloadUrl;

    /**
     * Stays false when the IsEncrypted key is missing from the JSON.
     */
    @Expose
    @SerializedName("IsEncrypted")
    boolean isEncrypted;

    /**
     * A long, so sizes beyond the int range still parse without overflow.
     */
    @Expose
    @SerializedName("Size")
    long size;

    public String getTitleKey() {
        return titleKey;
    }

    public String getTitle() {
        return title;
    }

    public int getPages() {
        return pages;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStartPage() {
        return startPage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public long getSize() {
        return size;
    }
}
