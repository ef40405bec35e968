/*
 * Holds a claimed promo code, its claim date as raw text, and the entitlements it granted.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Promo {

    @Expose
    @SerializedName("Code")
    public String code;
    @Expose
    @SerializedName("DateClaimed")
    public String dateClaimed;
    @Expose
    @SerializedName("Entitlements")
    public List<Entitlement> entitlements;

    public String getCode() {
        return code;
    }

    public String getDateClaimed() {
        return dateClaimed;
    }

    public List<Entitlement> getEntitlements() {
        return entitlements;
    }

    /**
     * Two promos are equal when their codes match, whatever their dates or entitlements. hashCode
     * uses only the code too, so sets and maps agree with equals. Both methods need a non-null
     * code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Promo promo = (Promo) o;

        return code.equals(promo.code);

    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
