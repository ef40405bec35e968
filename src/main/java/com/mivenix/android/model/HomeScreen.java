/*
 * Holds the home screen content as Gson reads it: a list of main banners, two single banners and a
 * list of sections. Each is left null when its key is missing.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeScreen {

    /**
     * A list, unlike Banner2 and Banner3, which are single objects.
     */
    @SerializedName("MainBanner")
    @Expose
    public List<Banner> mainBanner;

    @SerializedName("Banner2")
    @Expose
    public Banner banner2;

    @SerializedName("Banner3")
    @Expose
    public Banner banner3;

    @SerializedName("Sections")
    @Expose
    public List<ListSection> sections;

    public List<Banner> getMainBanner() {
        return mainBanner;
    }

    public Banner getBanner2() {
        return banner2;
    }

    public Banner getBanner3() {
        return banner3;
    }

    public List<ListSection> getSections() {
        return sections;
    }
}
