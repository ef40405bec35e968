/*
 * Describes a purchasable bundle of titles as returned by the server: descriptive text, language
 * pair, level and genres, the titles it contains, recommendation entries, a second title list,
 * flags, a thumbnail and pricing. It implements PurchaseItem, answering getKey, getTitle and
 * getProductId from its fields and reporting BUNDLE as its type without reading any field.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BundleDetails implements PurchaseItem {

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("Title")
    public String title;

    @Expose
    @SerializedName("Desc")
    public String description;

    @Expose
    @SerializedName("Lang1")
    public String firstLanguage;

    @Expose
    @SerializedName("Lang2")
    public String secondLanguage;

    @Expose
    @SerializedName("Lvl")
    public int level;

    @Expose
    @SerializedName("Gnrs")
    public List<String> genres;

    @Expose
    @SerializedName("Titles")
    public List<TitleDetails> titles;

    @Expose
    @SerializedName("Recs")
    public List<ListSectionEntry> listSectionEntries;

    /**
     * Separate from titles: this list is bound to the Ent key rather than Titles and is returned
     * by getLibraryTitles.
     */
    @Expose
    @SerializedName("Ent")
    public List<TitleDetails> libraryTitles;

    /**
     * The JSON key is isNew in lower camel case, unlike the capitalized keys around it, so the
     * server name has to match that spelling exactly.
     */
    @Expose
    @SerializedName("isNew")
    public boolean isNew;

    @Expose
    @SerializedName("CmngSoon")
    public boolean comingSoon;

    @Expose
    @SerializedName("ThumbURL")
    public String thumbUrl;

    @Expose
    @SerializedName("ThumbCDN")
    public String thumbCdn;

    @Expose
    @SerializedName("ProdID")
    public String prodId;

    /**
     * Price, PriceWPoints and PointsNeeded all come straight from the server; nothing in this
     * class derives one from the others.
     */
    @Expose
    @SerializedName("Price")
    public double price;

    @Expose
    @SerializedName("PriceWPoints")
    public double priceWPoints;

    @Expose
    @SerializedName("PointsNeeded")
    public int pointsNeeded;

    @Override

    public String getKey() {
        return key;
    }

    /**
     * Returns BUNDLE regardless of content, so callers can branch on the entry type without
     * checking the class.
     */
    @Override
    public ListEntryType getType() {
        return ListEntryType.BUNDLE;
    }

    public String getFirstLanguage() {
        return firstLanguage;
    }

    public String getSecondLanguage() {
        return secondLanguage;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getThumbCdn() {
        return thumbCdn;
    }

    @Override
    public String getProductId() {
        return prodId;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceWPoints() {
        return priceWPoints;
    }

    public int getPointsNeeded() {
        return pointsNeeded;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getGenres() {
        return genres;
    }

    public int getLevel() {
        return level;
    }

    public List<TitleDetails> getTitles() {
        return titles;
    }

    public List<ListSectionEntry> getListSectionEntries() {
        return listSectionEntries;
    }

    public List<TitleDetails> getLibraryTitles() {
        return libraryTitles;
    }
}
