/*
 * Request body identifying a note by two language codes plus entity, page, frame and bubble keys,
 * each sent as a string field.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteNoteRequest {
    @SerializedName("lang1")
    @Expose
    private String lang1;

    @SerializedName("lang2")
    @Expose
    private String lang2;

    @SerializedName("entkey")
    @Expose
    private String entkey;

    @SerializedName("pagekey")
    @Expose
    private String pagekey;

    @SerializedName("framekey")
    @Expose
    private String framekey;

    /**
     * The constructor's bubbleKey argument is stored here and written under the JSON key
     * "bubbleke", which is the name the server receives.
     */
    @SerializedName("bubbleke")
    @Expose
    private String bubbleke;

    public DeleteNoteRequest(String lang1, String lang2, String entkey, String pagekey, String framekey, String bubbleKey) {
        this.lang1 = lang1;
        this.lang2 = lang2;
        this.entkey = entkey;
        this.pagekey = pagekey;
        this.framekey = framekey;
        this.bubbleke = bubbleKey;
    }

}
