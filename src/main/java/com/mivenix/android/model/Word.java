/*
 * Groups a pronunciation string with arrays of Definition and Translation objects parsed from
 * Pron, Defs and Trans.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Word {
    @SerializedName("Pron")
    @Expose
    private String pronounciation;

    @SerializedName("Defs")
    @Expose
    private Definition[] definitions;

    @SerializedName("Trans")
    @Expose
    private Translation[] translations;

    public String getPronounciation() {
        return pronounciation;
    }

    /**
     * Returns the array itself, so callers can change its elements; null when Defs is absent.
     */
    public Definition[] getDefinitions() {
        return definitions;
    }

    public Translation[] getTranslations() {
        return translations;
    }
}
