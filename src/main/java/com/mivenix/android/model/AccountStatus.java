/*
 * Carries the frequently refreshed part of an account (balance, stash limit, message counts and
 * the user's library) as mapped from JSON keys; fields are public and also mirrored by getters.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountStatus {

    @Expose
    @SerializedName("Balance")
    public double balance;

    @Expose
    @SerializedName("MaxStash")
    public int maxStash;

    @Expose
    @SerializedName("UnreadMsgs")
    public int unreadMessages;

    /**
     * A boxed Boolean, so it is null rather than false when the server omits NewMsgs, and unboxing
     * it needs a null check first.
     */
    @Expose
    @SerializedName("NewMsgs")
    public Boolean newMessages;

    @Expose
    @SerializedName("Library")
    public Library library;

    public double getBalance() {
        return balance;
    }

    public int getMaxStash() {
        return maxStash;
    }

    public Boolean getNewMessages() {
        return newMessages;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public Library getLibrary() {
        return library;
    }
}
