/*
 * Minimal product contract: an id and a price returned as a string.
 */
package com.mivenix.android.model.purchase;

public interface InAppProduct {
    String getProductId();
    String getPrice();
}
