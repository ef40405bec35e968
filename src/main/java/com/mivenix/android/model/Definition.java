/*
 * Holds one dictionary sense of a word: its part of speech, a description, and arrays of meanings,
 * synonyms and antonyms, all read from JSON.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Definition {

    @Expose
    @SerializedName("Part")
    private String partOfTheSpeech;

    @Expose
    @SerializedName("Desc")
    private String description;

    @Expose
    @SerializedName("Meanings")
    private String[] meanings;

    @Expose
    @SerializedName("Syns")
    private String[] synonyms;

    @Expose
    @SerializedName("Ants")
    private String[] antonyms;

    public String getPartOfTheSpeech() {
        return partOfTheSpeech;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the array itself, so a caller that changes an element changes this object's data;
     * the same holds for the synonym and antonym getters.
     */
    public String[] getMeanings() {
        return meanings;
    }

    public String[] getSynonyms() {
        return synonyms;
    }

    public String[] getAntonyms() {
        return antonyms;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element, or null for a missing array, instead of the array's
        // identity hash.
        return "Definition{" +
                "partOfTheSpeech='" + partOfTheSpeech + '\'' +
                ", description='" + description + '\'' +
                ", meanings=" + Arrays.toString(meanings) +
                ", synonyms=" + Arrays.toString(synonyms) +
                ", antonyms=" + Arrays.toString(antonyms) +
                '}';
    }
}
