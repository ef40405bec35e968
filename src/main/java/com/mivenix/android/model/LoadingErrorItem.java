/*
 * Base for list items that may stand in as a loading or error row; a null itemType answers false
 * to both checks.
 */
package com.mivenix.android.model;

public class LoadingErrorItem {

    public enum ItemType {
        LOADING, ERROR
    }

    private ItemType itemType;

    public LoadingErrorItem(ItemType itemType) {
        this.itemType = itemType;
    }

    public boolean isLoading() {
        return itemType == ItemType.LOADING;
    }

    public boolean isError() {
        return itemType == ItemType.ERROR;
    }

}
