/*
 * Lists the two entry kinds with their numeric codes. Gson matches the JSON strings "0" and "1",
 * and getEZEntryType maps a code back to its constant.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.SerializedName;

public enum EZEntryType {
    @SerializedName("0")
    ARTICLE(0),

    @SerializedName("1")
    VIDEO(1);

    private final int value;

    EZEntryType(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order, and any code other than 0 or 1 returns null.
     */
    public static EZEntryType getEZEntryType(int value) {
        for (EZEntryType type : EZEntryType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
