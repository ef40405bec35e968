/*
 * Holds two entitlement counts, unread and total, read from the JSON keys UnreadEnts and
 * TotalEnts. Nothing here checks that unread is at most total.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Library {

    @SerializedName("UnreadEnts")
    @Expose
    public int unreadEntitlements;

    @SerializedName("TotalEnts")
    @Expose
    public int totalEntitlements;

    public int getTotalEntitlements() {
        return totalEntitlements;
    }

    public int getUnreadEntitlements() {
        return unreadEntitlements;
    }
}
