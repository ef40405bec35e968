/*
 * Holds one support thread: its key, closed and unread flags, type, when it started and when its
 * last message came, plus a nested page of recent messages. Each of those two times comes both as
 * seconds ago and as a Date. Threads are listed by SupportPage, and their messages come in a
 * SupportThreadPage.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SupportThread extends LoadingErrorItem {

    @Expose
    @SerializedName("Key")
    public String key;
    @Expose
    @SerializedName("IsClosed")
    public boolean isClosed;
    @Expose
    @SerializedName("HasUnread")
    public boolean hasUnread;
    @Expose
    @SerializedName("StartedSecsAgo")
    public long startedSecsAgo;
    @Expose
    @SerializedName("LastMsgSecsAgo")
    public long lastMessageSecsAgo;
    /**
     * The nested message page has its own page index and count, separate from the paging of the
     * thread list.
     */
    @Expose
    @SerializedName("LatestMsgs")
    public SupportThreadPage latestMessages;
    @Expose
    @SerializedName("Type")
    public SupportThreadType type;
    @Expose
    @SerializedName("LastMsg")
    public Date lastMessageDate;
    @Expose
    @SerializedName("Started")
    public Date startedDate;

    public SupportThread(ItemType itemType) {
        super(itemType);
    }

    public String getKey() {
        return key;
    }

    public boolean isClosed() {
        return isClosed;
    }

    /**
     * The getter keeps the is-prefix on hasUnread, which gives the name isHasUnread.
     */
    public boolean isHasUnread() {
        return hasUnread;
    }

    public long getStartedSecsAgo() {
        return startedSecsAgo;
    }

    public long getLastMessageSecsAgo() {
        return lastMessageSecsAgo;
    }

    public SupportThreadPage getLatestMessages() {
        return latestMessages;
    }

    public SupportThreadType getType() {
        return type;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public Date getStartedDate() {
        return startedDate;
    }

}
