/*
 * Order request for a bundle purchase. It carries the bundle key, receipt data, a numeric amount,
 * a currency and a display string, with a getter for each.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderBundleRequest extends OrderRequest {
    @SerializedName("bundlekey")
    @Expose
    String bundleKey;

    @SerializedName("receiptdata")
    @Expose
    String receiptData;

    /**
     * The amount is held as a double and serialized as a JSON number, separate from the currency
     * and display strings.
     */
    @SerializedName("amount")
    @Expose
    double amount;

    @SerializedName("currency")
    @Expose
    String currency;

    @SerializedName("display")
    @Expose
    String display;

    public OrderBundleRequest(String bundleKey, String receiptData, double amount, String currency, String display) {
        this.bundleKey = bundleKey;
        this.receiptData = receiptData;
        this.amount = amount;
        this.currency = currency;
        this.display = display;
    }

    /**
     * The getters return the fields as given to the constructor, with no conversion.
     */
    public String getBundleKey() {
        return bundleKey;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplay() {
        return display;
    }
}
