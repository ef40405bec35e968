/*
 * Holds one article as Gson reads it from JSON: its key and language, thumbnail and picture URLs,
 * author, title, subtitle and body text. The fields are public, and their getters return them as
 * stored with no checks or defaults.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EZArticle {
    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("Lang")
    @Expose
    public String lang;

    @SerializedName("ThumbURL")
    @Expose
    public String thumbUrl;

    /**
     * Read from ArticlePicURL and kept apart from the thumbnail URL above.
     */
    @SerializedName("ArticlePicURL")
    @Expose
    public String picUrl;

    /**
     * Filled from the JSON key AuthorName, so the field and getter use a different name than the
     * server.
     */
    @SerializedName("AuthorName")
    @Expose
    public String creatorName;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("SubTitle")
    @Expose
    public String subTitle;

    /**
     * Holds the body text exactly as sent.
     */
    @SerializedName("ArticleText")
    @Expose
    public String articleText;

    public String getKey() {
        return key;
    }

    public String getLang() {
        return lang;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getArticleText() {
        return articleText;
    }
}
