/*
 * Holds one message in a support thread: its own key and the thread key, the type, language, read
 * flag, author details, body and time. The time arrives twice, as a count of seconds ago and as a
 * parsed Date in createdAt. Extending LoadingErrorItem lets a message list include loading and
 * error rows.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SupportMessage extends LoadingErrorItem {

    @Expose
    @SerializedName("Key")
    public String key;
    @Expose
    @SerializedName("ThreadKey")
    public String threadKey;
    /**
     * secondsAgo is a long fixed at the moment the JSON was produced; it does not advance as time
     * passes, whereas createdAt stays an absolute time.
     */
    @Expose
    @SerializedName("SecsAgo")
    public long secondsAgo;
    @Expose
    @SerializedName("Type")
    public SupportThreadType type;
    @Expose
    @SerializedName("Lang")
    public String lang;
    @Expose
    @SerializedName("IsRead")
    public boolean isRead;
    /**
     * The IsAuthorMe flag comes straight from JSON; this class never compares authorKey with
     * anything to work it out.
     */
    @Expose
    @SerializedName("IsAuthorMe")
    public boolean isAuthorMe;
    @Expose
    @SerializedName("AuthorKey")
    public String authorKey;
    @Expose
    @SerializedName("AuthorName")
    public String authorName;
    @Expose
    @SerializedName("Body")
    public String body;
    @Expose
    @SerializedName("TS")
    public Date createdAt;

    /**
     * Only placeholder rows need LOADING or ERROR here. A message built by Gson without this
     * constructor reports neither.
     */
    public SupportMessage(ItemType itemType) {
        super(itemType);
    }

    public String getKey() {
        return key;
    }

    public String getThreadKey() {
        return threadKey;
    }

    public long getSecondsAgo() {
        return secondsAgo;
    }

    public SupportThreadType getType() {
        return type;
    }

    public String getLang() {
        return lang;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isAuthorMe() {
        return isAuthorMe;
    }

    public String getAuthorKey() {
        return authorKey;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

}
