/*
 * Groups the medals offered for one language, read from the JSON keys Lang and Prizes; the list is
 * null when Prizes is absent.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Prize {

    @Expose
    @SerializedName("Lang")
    public String lang;
    @Expose
    @SerializedName("Prizes")
    public List<Medal> medals;

    public String getLang() {
        return lang;
    }

    public List<Medal> getMedals() {
        return medals;
    }
}
