/*
 * Holds one video item as Gson reads it: key, language, image and video thumbnail URLs, the video
 * URL, author, title, subtitle and description. The fields are public, and their getters return
 * them as stored.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EZVideo {
    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("Lang")
    @Expose
    public String lang;

    @SerializedName("ThumbURL")
    @Expose
    public String thumbURL;

    /**
     * Comes from its own key, VideoThumbURL, and is kept apart from thumbURL.
     */
    @SerializedName("VideoThumbURL")
    @Expose
    public String videoThumbURL;

    /**
     * The address of the video itself, as opposed to the two image URLs above.
     */
    @SerializedName("VideoURL")
    @Expose
    public String videoURL;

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

    /**
     * Read from the JSON key Desc and returned unchanged by getDesc.
     */
    @SerializedName("Desc")
    @Expose
    public String desc;

    public String getKey() {
        return key;
    }

    public String getLang() {
        return lang;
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

    public String getDesc() {
        return desc;
    }

    public String getVideoThumbURL() {
        return videoThumbURL;
    }

    public String getVideoURL() {
        return videoURL;
    }
}
