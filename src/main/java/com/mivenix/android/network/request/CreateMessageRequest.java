/*
 * Request body for posting a message into a thread, holding the interface language, content
 * language, thread key, a numeric message type and the message text under short Gson keys.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateMessageRequest {

    /**
     * These are sent as "uxlang" and "lang"; the constructor takes them in the same order, so
     * swapped arguments silently swap the keys.
     */
    @SerializedName("uxlang")
    @Expose
    private String uxLanguage;

    @SerializedName("lang")
    @Expose
    private String language;

    @SerializedName("threadkey")
    @Expose
    private String threadkey;

    @SerializedName("msgtype")
    @Expose
    private int msgtype;

    @SerializedName("body")
    @Expose
    private String body;

    public CreateMessageRequest(String uxLanguage,
                                String language,
                                String threadkey,
                                int msgtype,
                                String body) {
        this.uxLanguage = uxLanguage;
        this.language = language;
        this.threadkey = threadkey;
        this.msgtype = msgtype;
        this.body = body;
    }

}
