/*
 * Carries one title's full details as read from JSON, and acts as a PurchaseItem whose key,
 * product id and title come from the Key, ProdID and Title fields. Most fields are public and
 * mirrored by plain getters, but comingSoon and entitlement are private and reachable only through
 * isComingSoon and getLibraryTitle. Lists, strings and the nested entitlement stay null when the
 * JSON omits them, while numeric and boolean fields fall back to zero or false.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TitleDetails implements PurchaseItem {
    @SerializedName("Lang1")
    @Expose
    public String lang1;

    @SerializedName("Lang2")
    @Expose
    public String lang2;

    @SerializedName("Key")
    @Expose
    public String key;

    @SerializedName("ProdID")
    @Expose
    public String productId;

    /**
     * Read as a double from PriceWPoints; nothing in this class derives it from price or
     * pointsNeeded.
     */
    @SerializedName("PriceWPoints")
    @Expose
    public double priceWPoints;

    @SerializedName("PointsNeeded")
    @Expose
    public int pointsNeeded;

    @SerializedName("IsNew")
    @Expose
    public boolean isNew;

    /**
     * Private, unlike most fields, so callers read it only through isComingSoon.
     */
    @SerializedName("CmngSoon")
    @Expose
    private boolean comingSoon;

    @SerializedName("PrvwAvail")
    @Expose
    public boolean prvwAvail;

    @SerializedName("PrvwPages")
    @Expose
    public int prvwPages;

    @SerializedName("ThumbURL")
    @Expose
    public String thumbURL;

    @SerializedName("PrevThumbsURLs")
    @Expose
    public List<String> prevThumbsURLs;

    @SerializedName("PrevURLs")
    @Expose
    public List<String> prevURLs;

    @SerializedName("Price")
    @Expose
    public double price;

    @SerializedName("PublisherKey")
    @Expose
    public String publisherKey;

    @SerializedName("Publisher")
    @Expose
    public String publisher;

    @SerializedName("SeriesKey")
    @Expose
    public String seriesKey;

    @SerializedName("Series")
    @Expose
    public String series;

    /**
     * The JSON key is Authors, but the list is exposed as creators through getCreators.
     */
    @SerializedName("Authors")
    @Expose
    public List<Creator> creators;

    @SerializedName("Characters")
    @Expose
    public List<Character> characters;

    @SerializedName("Title")
    @Expose
    public String title;

    @SerializedName("Desc")
    @Expose
    public String description;

    @SerializedName("Pages")
    @Expose
    public int pages;

    @SerializedName("Issue")
    @Expose
    public String issue;

    @SerializedName("ReleaseDate")
    @Expose
    public String releaseDate;

    @SerializedName("Gnrs")
    @Expose
    public List<String> gnrs;

    @SerializedName("Lvl")
    @Expose
    public int lvl;

    @SerializedName("Pts")
    @Expose
    public int pts;

    @SerializedName("Recs")
    @Expose
    public List<ListSectionEntry> recommendations;

    /**
     * Nested LibraryTitle read from the Ent key, returned by getLibraryTitle and null when the key
     * is absent.
     */
    @SerializedName("Ent")
    @Expose
    private LibraryTitle entitlement;

    /**
     * Sets only key, productId and title, the values the PurchaseItem getters return; every other
     * field keeps its Java default of null, zero or false.
     */
    public TitleDetails(String key, String productId, String title) {
        this.key = key;
        this.productId = productId;
        this.title = title;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns TITLE for every instance, whatever the fields hold, so the type never varies with
     * the JSON.
     */
    @Override
    public ListEntryType getType() {
        return ListEntryType.TITLE;
    }

    public String getLang1() {
        return lang1;
    }

    public String getLang2() {
        return lang2;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isPrvwAvail() {
        return prvwAvail;
    }

    public int getPrvwPages() {
        return prvwPages;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller show up in this object.
     */
    public List<String> getPrevThumbsURLs() {
        return prevThumbsURLs;
    }

    public List<String> getPrevURLs() {
        return prevURLs;
    }

    @Override
    public String getProductId() {
        return productId;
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

    public String getPublisherKey() {
        return publisherKey;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSeriesKey() {
        return seriesKey;
    }

    public String getSeries() {
        return series;
    }

    public List<Creator> getCreators() {
        return creators;
    }

    public List<Character> getCharacters() {
        return characters;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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

    /**
     * Entries from the Recs key, typed as ListSectionEntry rather than TitleDetails.
     */
    public List<ListSectionEntry> getRecommendations() {
        return recommendations;
    }

    /**
     * The name follows the return type, though the backing field is entitlement; returns null when
     * the JSON had no Ent value.
     */
    public LibraryTitle getLibraryTitle() {
        return entitlement;
    }

    /**
     * Reads the private comingSoon flag, which is false unless the CmngSoon key was true.
     */
    public boolean isComingSoon() {
        return comingSoon;
    }
}
