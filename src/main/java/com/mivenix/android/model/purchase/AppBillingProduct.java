/*
 * Models a store product read from lower-case, snake_case JSON keys. It implements InAppProduct
 * through its product id and price string, and also exposes the numeric price, both in micros and
 * as a decimal amount.
 */
package com.mivenix.android.model.purchase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppBillingProduct implements InAppProduct {

    /**
     * Divisor that getPriceAmount applies to priceAmountMicros to get whole units.
     */
    public static final int ONE_MILLION = 1000000;

    @SerializedName("productId")
    @Expose
    private String productId;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("price")
    @Expose
    private String price;

    @SerializedName("price_amount_micros")
    @Expose
    private long priceAmountMicros;

    @SerializedName("price_currency_code")
    @Expose
    private String priceCurrencyCode;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @Override
    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Casts to double before dividing so the fraction is kept; for example, 1990000 micros gives
     * 1.99, and a missing value gives 0.0.
     */
    public double getPriceAmount() {
        return (double) priceAmountMicros / ONE_MILLION;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
