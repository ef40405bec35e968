/*
 * Pairs a creator's key with a name and supplies both through the SpanInformation interface, so it
 * can be handled alongside other SpanInformation types.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Creator implements SpanInformation {

    private static final String COMMA_SEPARATOR = ", ";

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("Name")
    public String name;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
