/*
 * Gson request body for a title order, holding the title key, receipt data, a numeric amount, a
 * currency code and a display string, all set once by the constructor and read back through
 * getters.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderTitleRequest extends OrderRequest {
    @Expose
    @SerializedName("titlekey")
    private String titleKey;
    @Expose
    @SerializedName("receiptdata")
    private String receiptData;
    /**
     * amount is sent as a JSON number; display is a separate caller-supplied string and is not
     * derived from amount here.
     */
    @Expose
    @SerializedName("amount")
    private double amount;
    @Expose
    @SerializedName("currency")
    private String currencyCode;
    @Expose
    @SerializedName("display")
    private String displayAmount;

    public OrderTitleRequest(String titleKey, String receiptData, double amount, String currencyCode, String displayAmount) {
        this.titleKey = titleKey;
        this.receiptData = receiptData;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.displayAmount = displayAmount;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }
}
