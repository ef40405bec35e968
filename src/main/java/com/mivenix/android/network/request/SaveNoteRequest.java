/*
 * Gson request body that points at one speech bubble by language, title, page, scene and bubble
 * keys, all passed to the constructor; the fields have no getters, so only serialization reads
 * them.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaveNoteRequest {
    @Expose
    @SerializedName("lang")
    private String lang;
    @Expose
    @SerializedName("entkey")
    private String entkey;
    @Expose
    @SerializedName("pagekey")
    private String pagekey;
    @Expose
    @SerializedName("scenekey")
    private String scenekey;
    @Expose
    @SerializedName("bubblekey")
    private String bubblekey;

    public SaveNoteRequest(String lang, String entkey, String pagekey, String scenekey, String bubblekey) {
        this.lang = lang;
        this.entkey = entkey;
        this.pagekey = pagekey;
        this.scenekey = scenekey;
        this.bubblekey = bubblekey;
    }
}
