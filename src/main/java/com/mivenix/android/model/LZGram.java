/*
 * Holds one item tied to a position in a title through its title, page, scene and bubble keys.
 * Gson fills its language, text, creation time, size, duration, thumbnail URL and URL. The
 * ItemType given to the constructor goes to LoadingErrorItem.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LZGram extends LoadingErrorItem {

    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("TitleKey")
    @Expose
    public String titleKey;

    @SerializedName("PageKey")
    @Expose
    public String pageKey;

    @SerializedName("SceneKey")
    @Expose
    public String sceneKey;

    @SerializedName("BubbleKey")
    @Expose
    public String bubbleKey;

    /**
     * Read from Lang, so the field name differs from the server key.
     */
    @SerializedName("Lang")
    @Expose
    public String language;

    @SerializedName("Txt")
    @Expose
    public String text;

    /**
     * A java.util.Date rather than a string, so Gson parses the CreatedOn text with its date
     * format. Text it cannot parse fails the whole read, and getCreatedOn returns this same
     * mutable object.
     */
    @SerializedName("CreatedOn")
    @Expose
    public Date createdOn;

    /**
     * size and duration are ints kept as sent; no unit conversion happens here.
     */
    @SerializedName("Size")
    @Expose
    public int size;

    @SerializedName("Dur")
    @Expose
    public int duration;

    @SerializedName("ThumbURL")
    @Expose
    public String thumbUrl;

    @SerializedName("URL")
    @Expose
    public String url;

    /**
     * Hands the type to the LoadingErrorItem constructor; all other fields start as null or zero.
     */
    public LZGram(ItemType type) {
        super(type);
    }

    public String getKey() {
        return key;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getSceneKey() {
        return sceneKey;
    }

    public String getBubbleKey() {
        return bubbleKey;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public int getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }
}
