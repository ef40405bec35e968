/*
 * Holds one saved note that points into a title by title, page, scene and bubble keys, with the
 * title name and issue for display. It also carries two language codes, two texts and a picture
 * link, all as plain strings from JSON. Extending LoadingErrorItem lets a notes list show loading
 * and error rows of the same type.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Note extends LoadingErrorItem {

    @Expose
    @SerializedName("TitleKey")
    public String titleKey;
    @Expose
    @SerializedName("PageKey")
    public String pageKey;
    @Expose
    @SerializedName("SceneKey")
    public String sceneKey;
    @Expose
    @SerializedName("BubbleKey")
    public String bubbleKey;
    @Expose
    @SerializedName("Title")
    public String title;
    @Expose
    @SerializedName("Issue")
    public String issue;
    @Expose
    @SerializedName("Lang1")
    public String lang1;
    @Expose
    @SerializedName("Lang2")
    public String lang2;
    @Expose
    @SerializedName("Txt1")
    public String txt1;
    @Expose
    @SerializedName("Txt2")
    public String txt2;
    @Expose
    @SerializedName("PicURL")
    public String picUrl;

    /**
     * Only placeholder rows need LOADING or ERROR here. A note that Gson builds without this
     * constructor has no item type, so it reports neither.
     */
    public Note(ItemType itemType) {
        super(itemType);
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getSceneKey() {
        return sceneKey;
    }

    public String getBubbleKey() {
        return bubbleKey;
    }

    public String getTitle() {
        return title;
    }

    public String getIssue() {
        return issue;
    }

    public String getLang1() {
        return lang1;
    }

    public String getLang2() {
        return lang2;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
