/*
 * Minimal view of something that can be bought: its key, entry type, product id and title.
 */
package com.mivenix.android.model;

public interface PurchaseItem {

    String getKey();

    ListEntryType getType();

    String getProductId();

    String getTitle();

}
