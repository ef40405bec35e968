/*
 * Holds one list entry whose kind, article or video, comes from typ. It carries the key, language,
 * thumbnail, author, title, subtitle, summary and a video thumbnail URL.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EZEntry {
    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("Lang")
    @Expose
    public String lang;

    @SerializedName("Typ")
    @Expose
    public EZEntryType typ;

    @SerializedName("ThumbURL")
    @Expose
    public String thumbURL;

    /**
     * Read from AuthorName, so the field name differs from the server key.
     */
    @SerializedName("AuthorName")
    @Expose
    public String creatorName;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("SubTitle")
    @Expose
    public String subTitle;

    @SerializedName("Summary")
    @Expose
    public String summary;

    /**
     * Read from its own key VideoThumbURL and separate from thumbURL; it stays null when that key
     * is absent.
     */
    @SerializedName("VideoThumbURL")
    @Expose
    public String videoThumbURL;

    public String getKey() {
        return key;
    }

    public String getLang() {
        return lang;
    }

    public EZEntryType getTyp() {
        return typ;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getVideoThumbURL() {
        return videoThumbURL;
    }
}
