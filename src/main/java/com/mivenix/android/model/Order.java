/*
 * Holds one row of order history: its key, its time as a parsed Date, the title, two languages, an
 * amount already formatted as text, and the order type. Orders arrive inside OrderHistoryPage and
 * extend LoadingErrorItem so that a list can also show loading or error rows.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Order extends LoadingErrorItem {

    @Expose
    @SerializedName("Key")
    public String key;
    @Expose
    @SerializedName("Time")
    public Date time;
    @Expose
    @SerializedName("Title")
    public String title;
    @Expose
    @SerializedName("Lang1")
    public String language1;
    @Expose
    @SerializedName("Lang2")
    public String language2;
    /**
     * The amount is kept only as display text, with no numeric value, so totals cannot be computed
     * from these fields.
     */
    @Expose
    @SerializedName("DisplayAmount")
    public String displayAmount;
    @Expose
    @SerializedName("Typ")
    public OrderType type;

    public Order(ItemType itemType) {
        super(itemType);
    }

    public String getKey() {
        return key;
    }

    public Date getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getLanguage1() {
        return language1;
    }

    public String getLanguage2() {
        return language2;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }

    public OrderType getType() {
        return type;
    }

}
