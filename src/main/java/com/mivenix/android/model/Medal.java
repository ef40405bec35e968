/*
 * Holds one medal from JSON: code, name, image link, point value, whether it is available, whether
 * it is claimed, and the claim date as raw text. The public fields and the getters give the same
 * values. Prize groups these medals per language.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Medal {

    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("ImgURL")
    public String imgUrl;
    @Expose
    @SerializedName("Points")
    public int points;
    @Expose
    @SerializedName("IsAvail")
    public boolean isAvail;
    @Expose
    @SerializedName("IsClaimed")
    public boolean isClaimed;
    @Expose
    @SerializedName("ClaimedOn")
    public String claimedOn;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getPoints() {
        return points;
    }

    public boolean isAvail() {
        return isAvail;
    }

    public boolean isClaimed() {
        return isClaimed;
    }

    public String getClaimedOn() {
        return claimedOn;
    }
}
