/*
 * Gives the page models that extend it the paging fields PageIdx and PageCnt, and leaves each
 * subclass to declare its own list under its own JSON key.
 */
package com.mivenix.android.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BasePage<T> {
    @SerializedName("PageIdx")
    @Expose
    private int pageIndex;

    @SerializedName("PageCnt")
    @Expose
    private int pageCnt;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCnt;
    }

    /**
     * Each subclass supplies the list from its own field; toString calls it, so a null list prints
     * as null.
     */
    public abstract List<T> getData();

    @Override
    public String toString() {
        return "BasePage{" +
                "pageIndex=" + pageIndex +
                ", pageCnt=" + pageCnt +
                ", data=" + getData() +
                '}';
    }
}
