/*
 * Holds one title in the user's library as read from JSON. It combines the purchase record
 * (product, promo code, money and points paid), catalogue details (title, issue, pages, genres,
 * level, languages, thumbnails) and the reader's last position. Each field takes its value from
 * the JSON key in its SerializedName annotation, and @Expose keeps it in the mapping when Gson
 * drops unannotated fields. Apart from setPreview, values come in only through deserialization and
 * are read through getters. Because it extends LoadingErrorItem, the same type can also stand for
 * a loading or error placeholder row in a list.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class LibraryTitle extends LoadingErrorItem {

    @Expose
    @SerializedName("Key")
    private String key;
    @Expose
    @SerializedName("TitleKey")
    private String titleKey;
    /**
     * revisionDate is the only Date field, so Gson parses the Rev text with the date format it was
     * built with, and text it cannot parse throws during deserialization.
     */
    @Expose
    @SerializedName("Rev")
    private Date revisionDate;
    @Expose
    @SerializedName("Lang1")
    private String lang1;
    @Expose
    @SerializedName("Lang2")
    private String lang2;
    @Expose
    @SerializedName("IsPrvw")
    private boolean isPreview;
    @Expose
    @SerializedName("IsNew")
    private boolean isNew;
    @Expose
    @SerializedName("IsRead")
    private boolean isRead;
    @Expose
    @SerializedName("ThumbURL")
    private String thumbURL;
    @Expose
    @SerializedName("ThumbCDN")
    private String thumbCdn;
    @Expose
    @SerializedName("ProdID")
    private String productId;
    /**
     * The purchase date stays the raw JSON string, as do releaseDate and lstReadOn, so any parsing
     * or formatting is left to the caller.
     */
    @Expose
    @SerializedName("PrchsdOn")
    private String prchsdOn;
    @Expose
    @SerializedName("PromoCode")
    private String promoCode;
    /**
     * Money paid is a double and points paid an int. A missing JSON key leaves either one at zero,
     * so zero cannot tell a free purchase from an absent value.
     */
    @Expose
    @SerializedName("Paid")
    private double paid;
    @Expose
    @SerializedName("PointsPaid")
    private int pointsPaid;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Desc")
    private String desc;
    @Expose
    @SerializedName("Pages")
    private int pages;
    @Expose
    @SerializedName("Issue")
    private String issue;
    @Expose
    @SerializedName("ReleaseDate")
    private String releaseDate;
    /**
     * The genre list is null, not empty, when the Gnrs key is absent. The getter returns this same
     * list instance, so changes a caller makes show here.
     */
    @Expose
    @SerializedName("Gnrs")
    private List<String> gnrs;
    @Expose
    @SerializedName("Lvl")
    private int lvl;
    @Expose
    @SerializedName("Pts")
    private int pts;
    @Expose
    @SerializedName("PtsClaimed")
    private int ptsClaimed;
    /**
     * The Lst fields record where reading stopped: time, page, scene and bubble keys, language and
     * zoom, exactly as the JSON gives them.
     */
    @Expose
    @SerializedName("LstReadOn")
    private String lstReadOn;
    @Expose
    @SerializedName("LstPageKey")
    private String lstPageKey;
    @Expose
    @SerializedName("LstSceneKey")
    private String lstSceneKey;
    @Expose
    @SerializedName("LstBubbleKey")
    private String lstBubbleKey;
    @Expose
    @SerializedName("LstLang")
    private String lstLang;
    @Expose
    @SerializedName("LstZoom")
    private boolean lastZoom;

    /**
     * Gson can build this class without running this constructor. In that case itemType stays null
     * and the title reports neither loading nor error.
     */
    public LibraryTitle(ItemType itemType) {
        super(itemType);
    }

    public String getKey() {
        return key;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public Date getRevisionDate() {
        return revisionDate;
    }

    public String getLang1() {
        return lang1;
    }

    public String getLang2() {
        return lang2;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isRead() {
        return isRead;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public String getThumbCdn() {
        return thumbCdn;
    }

    public String getProductId() {
        return productId;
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

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPages() {
        return pages;
    }

    public String getIssue() {
        return issue;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public List<String> getGnrs() {
        return gnrs;
    }

    public int getLvl() {
        return lvl;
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

    public String getLstLang() {
        return lstLang;
    }

    public boolean isLastZoom() {
        return lastZoom;
    }

    /**
     * This is the only setter. It lets a caller change the preview flag after loading, while every
     * other private field changes only through deserialization.
     */
    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public String toString() {
        // Strings are printed inside quotes, so a null key shows as key='null'.
        return "LibraryTitle{" +
                "key='" + key + '\'' +
                ", titleKey='" + titleKey + '\'' +
                ", revisionDate=" + revisionDate +
                ", lang1='" + lang1 + '\'' +
                ", lang2='" + lang2 + '\'' +
                ", isPreview=" + isPreview +
                ", isNew=" + isNew +
                ", isRead=" + isRead +
                ", thumbURL='" + thumbURL + '\'' +
                ", thumbCdn='" + thumbCdn + '\'' +
                ", productId='" + productId + '\'' +
                ", prchsdOn='" + prchsdOn + '\'' +
                ", promoCode='" + promoCode + '\'' +
                ", paid=" + paid +
                ", pointsPaid=" + pointsPaid +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", pages=" + pages +
                ", issue='" + issue + '\'' +
                ", releaseDate='" + releaseDate + '\'' +
                ", gnrs=" + gnrs +
                ", lvl=" + lvl +
                ", pts=" + pts +
                ", ptsClaimed=" + ptsClaimed +
                ", lstReadOn='" + lstReadOn + '\'' +
                ", lstPageKey='" + lstPageKey + '\'' +
                ", lstSceneKey='" + lstSceneKey + '\'' +
                ", lstBubbleKey='" + lstBubbleKey + '\'' +
                ", lstLang='" + lstLang + '\'' +
                ", lastZoom=" + lastZoom +
                '}';
    }
}
