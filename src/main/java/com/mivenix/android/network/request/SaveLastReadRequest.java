/*
 * Gson request body recording a reading position: the title key, language, page key, scene key and
 * whether the view was zoomed, fixed at construction and exposed through getters.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaveLastReadRequest {

    @Expose
    @SerializedName("entkey")
    private String entKey;
    @Expose
    @SerializedName("lang")
    private String lang;
    @Expose
    @SerializedName("pagekey")
    private String pageKey;
    @Expose
    @SerializedName("scenekey")
    private String sceneKey;
    /**
     * The boolean isZoomed goes out under the JSON key zoom as true or false; its getter is
     * isZoomed().
     */
    @Expose
    @SerializedName("zoom")
    private boolean isZoomed;

    public SaveLastReadRequest(String entKey, String lang, String pageKey, String sceneKey, boolean isZoomed) {
        this.entKey = entKey;
        this.lang = lang;
        this.pageKey = pageKey;
        this.sceneKey = sceneKey;
        this.isZoomed = isZoomed;
    }

    public String getEntKey() {
        return entKey;
    }

    public String getLang() {
        return lang;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getSceneKey() {
        return sceneKey;
    }

    public boolean isZoomed() {
        return isZoomed;
    }
}
