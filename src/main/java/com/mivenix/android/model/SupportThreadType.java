/*
 * Lists the kinds of support thread. Gson reads and writes each constant as the quoted digit
 * string in its annotation, and getValue returns that same number as an int.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.SerializedName;

public enum SupportThreadType {
    @SerializedName("0")
    ACCOUNT_ISSUE(0),
    @SerializedName("1")
    TECHNICAL_ISSUE(1),
    @SerializedName("2")
    SUGGESTION(2),
    @SerializedName("3")
    ANSWER(3),
    @SerializedName("4")
    FOLLOW_UP(4);

    private final int value;

    private SupportThreadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
