package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks where to upload the LZGram of one bubble. Same keys as SaveNoteRequest, but the title key
 * comes first here.
 */
public class GetLzGramUploadRequest {

    @Expose
    @SerializedName("entkey")
    private String entkey;
    @Expose
    @SerializedName("lang")
    private String lang;
    @Expose
    @SerializedName("pagekey")
    private String pagekey;
    @Expose
    @SerializedName("scenekey")
    private String scenekey;
    @Expose
    @SerializedName("bubblekey")
    private String bubblekey;

    public GetLzGramUploadRequest(String entkey, String lang, String pagekey, String scenekey, String bubblekey) {
        this.entkey = entkey;
        this.lang = lang;
        this.pagekey = pagekey;
        this.scenekey = scenekey;
        this.bubblekey = bubblekey;
    }
}
