/*
 * Stores a word with two language fields and keeps its definitions and translations as raw
 * strings, unlike Word, which parses them into arrays.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WordDef {
    /**
     * Lang1 maps to nativeLanguage and Lang2 to learningLanguage, the same keys TitleDetails keeps
     * as lang1 and lang2.
     */
    @SerializedName("Lang1")
    @Expose
    public String nativeLanguage;
    @SerializedName("Lang2")
    @Expose
    public String learningLanguage;
    @SerializedName("Word")
    @Expose
    public String word;
    @SerializedName("Defs")
    public String defs;
    @SerializedName("Trans")
    @Expose
    public String trans;

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public String getLearningLanguage() {
        return learningLanguage;
    }

    public String getWord() {
        return word;
    }

    public String getDefs() {
        return defs;
    }

    public String getTrans() {
        return trans;
    }
}
