package com.mivenix.android.activity;

/**
 * One string extra for an Intent, given to startActivityWithExtras.
 */
public class IntentExtra {

    private final String key;
    private final String value;

    public IntentExtra(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
