/*
 * Holds a creator's profile details from JSON: key and name, biography text, a photo URL, and a
 * video described by a title, a thumbnail URL and a video URL. Fields are public and the getters
 * return them unchanged; nothing here checks that the URLs are present or well formed.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreatorBio {

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("BioText")
    public String bioText;

    @Expose
    @SerializedName("PhotoURL")
    public String photoURL;

    @Expose
    @SerializedName("VideoTitle")
    public String videoTitle;

    @Expose
    @SerializedName("VideoThumbURL")
    public String videoThumbURL;

    @Expose
    @SerializedName("VideoURL")
    public String videoURL;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getBioText() {
        return bioText;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoThumbURL() {
        return videoThumbURL;
    }

    public String getVideoURL() {
        return videoURL;
    }
}
