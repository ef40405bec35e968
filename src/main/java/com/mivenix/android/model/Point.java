/*
 * Holds a user's point totals for one language from JSON: lifetime points, points available now,
 * and points still needed for the next prize, all as ints.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Point {

    @Expose
    @SerializedName("Lang")
    public String lang;
    @Expose
    @SerializedName("Lifetime")
    public int lifetime;
    @Expose
    @SerializedName("Available")
    public int available;
    @Expose
    @SerializedName("ToNextPrize")
    public int toNextPrize;

    public String getLang() {
        return lang;
    }

    public int getLifetime() {
        return lifetime;
    }

    public int getAvailable() {
        return available;
    }

    public int getToNextPrize() {
        return toNextPrize;
    }
}
