/*
 * Request body for a word lookup between two languages, plus a bubble key and an html string.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.network.Exclude;

public class LookupWordRequest {

    @SerializedName("bubblekey")
    @Exclude
    private String bubbleKey;

    @SerializedName("lang1")
    @Expose
    private String nativeLanguage;

    @SerializedName("lang2")
    @Expose
    private String learningLanguage;

    @SerializedName("word")
    @Expose
    private String word;

    /**
     * The constructor does not set this field, so it keeps its empty initial value.
     */
    @SerializedName("html")
    @Expose
    String html = "";

    public LookupWordRequest(String bubbleKey, String nativeLanguage, String learningLanguage, String word) {
        this.bubbleKey = bubbleKey;
        this.nativeLanguage = nativeLanguage;
        this.learningLanguage = learningLanguage;
        this.word = word;
    }
}
