/*
 * Pairs a meaning with its translation, both private strings read from Meaning and Trans.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Translation {
    @SerializedName("Meaning")
    @Expose
    private String meaning;

    @SerializedName("Trans")
    @Expose
    private String translation;

    public String getMeaning() {
        return meaning;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Puts each value inside quotes, so a null field shows as 'null' between them.
     */
    @Override
    public String toString() {
        return "Translation{" +
                "meaning='" + meaning + '\'' +
                ", translation='" + translation + '\'' +
                '}';
    }
}
