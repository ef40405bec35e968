/*
 * One page of order history from JSON: the orders, plus the page index and page count used for
 * paging.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderHistoryPage {

    @Expose
    @SerializedName("Orders")
    public List<Order> orders;
    @Expose
    @SerializedName("PageIdx")
    public int pageIndex;
    @Expose
    @SerializedName("PageCnt")
    public int pageCount;

}
