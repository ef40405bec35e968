/*
 * Codes where an order came from (store purchase, voucher, support credit or refund), read from
 * JSON values 0 to 3.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.SerializedName;

public enum OrderType {
    @SerializedName("0")
    APP_STORE(0),
    @SerializedName("1")
    VOUCHER(1),
    @SerializedName("2")
    SUPPORT_CREDIT(2),
    @SerializedName("3")
    REFUND(3);

    private final int value;

    OrderType(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in order and returns the one whose code matches; for example 3 gives
     * REFUND, and any value outside 0 to 3 gives null.
     */
    public static OrderType getOrderType(int value) {
        for (OrderType orderType : OrderType.values()) {
            if (orderType.getValue() == value) return orderType;
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
