/*
 * Codes the kind of list entry (title, bundle or author), read from JSON values 0, 1 and 2 and
 * also kept as an int.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.SerializedName;

public enum ListEntryType {
    @SerializedName("0")
    TITLE(0),
    @SerializedName("1")
    BUNDLE(1),
    @SerializedName("2")
    AUTHOR(2);

    private final int value;

    ListEntryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
