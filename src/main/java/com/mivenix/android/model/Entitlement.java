/*
 * Holds one entitlement as Gson reads it: its keys, languages, thumbnail URLs, purchase details,
 * points, genres and last reading position. It fills the BaseEntitlement interface partly from
 * these fields and partly with fixed answers. The ItemType given to the constructor is handed to
 * LoadingErrorItem.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.base.BaseEntitlement;

import java.util.List;

public class Entitlement extends LoadingErrorItem implements BaseEntitlement {

    /**
     * Separate from titleKey; each is read from its own JSON key and returned by its own getter.
     */
    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("TitleKey")
    @Expose
    public String titleKey;

    @SerializedName("Lang1")
    @Expose
    public String lang1;

    @SerializedName("Lang2")
    @Expose
    public String lang2;

    /**
     * thumbURL and thumbCdn come from different JSON keys. getThumbURL and getThumbCdn each return
     * their own value, and neither falls back to the other.
     */
    @SerializedName("ThumbURL")
    @Expose
    public String thumbURL;

    /**
     * Package-private, unlike the fields around it, so outside this package it is reachable only
     * through getThumbCdn.
     */
    @SerializedName("ThumbCDN")
    @Expose
    String thumbCdn;

    /**
     * isPrvw and isNew read as false when their keys are absent from the JSON.
     */
    @SerializedName("IsPrvw")
    @Expose
    public boolean isPrvw;

    @SerializedName("IsNew")
    @Expose
    public boolean isNew;

    /**
     * Kept as the raw string sent, and no date parsing happens in this class.
     */
    @SerializedName("PrchsdOn")
    @Expose
    public String prchsdOn;

    @SerializedName("PromoCode")
    @Expose
    public String promoCode;

    /**
     * A double, so an amount keeps its fractional part as sent.
     */
    @SerializedName("Paid")
    @Expose
    public double paid;

    @SerializedName("PointsPaid")
    @Expose
    public int pointsPaid;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("Pages")
    @Expose
    public int pages;

    @SerializedName("Issue")
    @Expose
    public String issue;

    @SerializedName("ReleaseDate")
    @Expose
    public String releaseDate;

    /**
     * Null when the JSON has no Gnrs key; getGnrs returns this same list object rather than a
     * copy.
     */
    @SerializedName("Gnrs")
    @Expose
    public List<String> gnrs;

    @SerializedName("Lvl")
    @Expose
    public int lvl;

    @SerializedName("Pts")
    @Expose
    public int pts;

    @SerializedName("PtsClaimed")
    @Expose
    public int ptsClaimed;

    /**
     * These four fields hold the last reading position as raw strings, a date text and three keys,
     * read and returned unchanged.
     */
    @SerializedName("LstReadOn")
    @Expose
    public String lstReadOn;

    @SerializedName("LstPageKey")
    @Expose
    public String lstPageKey;

    @SerializedName("LstSceneKey")
    @Expose
    public String lstSceneKey;

    @SerializedName("LstBubbleKey")
    @Expose
    public String lstBubbleKey;

    /**
     * Hands the type to the LoadingErrorItem constructor; all other fields start as null, false or
     * zero.
     */
    public Entitlement(ItemType type) {
        super(type);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public ListEntryType getType() {
        return null;
    }

    @Override
    public String getTitleKey() {
        return titleKey;
    }

    public String getLang1() {
        return lang1;
    }

    public String getLang2() {
        return lang2;
    }

    public boolean isPrvw() {
        return isPrvw;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public String getThumbURL() {
        return thumbURL;
    }

    @Override
    public String getThumbCdn() {
        return thumbCdn;
    }

    public String getPrchsdOn() {
        return prchsdOn;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public double getPaid() {
        return paid;
    }

    public int getPointsPaid() {
        return pointsPaid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getPages() {
        return pages;
    }

    @Override
    public String getIssue() {
        return issue;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    @Override
    public List<String> getGnrs() {
        return gnrs;
    }

    /**
     * getLanguage1 and getLanguage2 go through getLang1 and getLang2, so an override of those also
     * changes these answers.
     */
    @Override
    public String getLanguage1() {
        return getLang1();
    }

    @Override
    public String getLanguage2() {
        return getLang2();
    }

    public int getLvl() {
        return lvl;
    }

    /**
     * A fixed false; no field feeds this answer.
     */
    @Override
    public boolean isComingSoon() {
        return false;
    }

    /**
     * A fixed 0; no field is read here.
     */
    @Override
    public double getPrice() {
        return 0;
    }

    public int getPts() {
        return pts;
    }

    public int getPtsClaimed() {
        return ptsClaimed;
    }

    public String getLstReadOn() {
        return lstReadOn;
    }

    public String getLstPageKey() {
        return lstPageKey;
    }

    public String getLstSceneKey() {
        return lstSceneKey;
    }

    public String getLstBubbleKey() {
        return lstBubbleKey;
    }
}
