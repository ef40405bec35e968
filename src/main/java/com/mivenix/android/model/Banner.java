/*
 * Describes a promotional banner: an image URL, a link, and an action type whose Actn value Gson
 * maps to a BannerActionType constant through that enum's serialized names.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {

    @Expose
    @SerializedName("ImageURL")
    public String imageURL;

    @Expose
    @SerializedName("Link")
    public String link;

    @Expose
    @SerializedName("Actn")
    public BannerActionType bannerActionType;

    public String getImageURL() {
        return imageURL;
    }

    public String getLink() {
        return link;
    }

    public BannerActionType getActionType() {
        return bannerActionType;
    }
}
