/*
 * One page of messages in a support thread from JSON: the page index, the page count and the
 * message list, which is null when Msgs is absent.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupportThreadPage {

    @Expose
    @SerializedName("PageIdx")
    public int pageIndex;
    @Expose
    @SerializedName("PageCnt")
    public int pageCount;
    @Expose
    @SerializedName("Msgs")
    public List<SupportMessage> messages;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<SupportMessage> getMessages() {
        return messages;
    }
}
