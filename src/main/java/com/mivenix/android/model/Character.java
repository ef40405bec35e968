/*
 * Pairs a character key with its display name, both read from JSON into public fields; the getters
 * return them unchanged.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Character {

    private static final String COMMA_SEPARATOR = ", ";

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("Name")
    public String name;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
