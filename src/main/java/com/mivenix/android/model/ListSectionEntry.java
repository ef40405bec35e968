/*
 * Represents one entry in a list section or search result, which may be a title, a bundle or an
 * author as typ says. It implements BaseEntitlement so shared code can price and show it: getPrice
 * returns cost, getLanguage1 and getLanguage2 return lang1 and lang2, and getTitleKey returns an
 * empty string because the entry has no title key field. Extending LoadingErrorItem lets lists mix
 * loading and error rows with real entries.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.base.BaseEntitlement;

import java.util.List;

public class ListSectionEntry extends LoadingErrorItem implements BaseEntitlement {

    @Expose
    @SerializedName("Key")
    public String key;
    @Expose
    @SerializedName("Typ")
    public ListEntryType typ;
    @Expose
    @SerializedName("Lang1")
    public String lang1;
    @Expose
    @SerializedName("Lang2")
    public String lang2;
    @Expose
    @SerializedName("IsNew")
    public boolean isNew;
    @Expose
    @SerializedName("ThumbURL")
    public String thumbURL;
    /**
     * thumbCdn, productId and comingSoon have package access, unlike the public fields, so code
     * outside the package reads them only through getters.
     */
    @Expose
    @SerializedName("ThumbCDN")
    String thumbCdn;
    @Expose
    @SerializedName("Cost")
    public double cost;
    @Expose
    @SerializedName("ProdID")
    String productId;
    @Expose
    @SerializedName("Title")
    public String title;
    @Expose
    @SerializedName("Pages")
    public int pages;
    @Expose
    @SerializedName("Issue")
    public String issue;
    @Expose
    @SerializedName("Gnrs")
    public List<String> gnrs;
    @Expose
    @SerializedName("Lvl")
    public int lvl;
    @Expose
    @SerializedName("CmngSoon")
    boolean comingSoon;

    public ListSectionEntry(ItemType itemType) {
        super(itemType);
    }

    @Override
    public boolean isComingSoon() {
        return comingSoon;
    }

    @Override
    public double getPrice() {
        return cost;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * getType and getTyp return the same typ field; getType is the one the interface requires.
     */
    @Override
    public ListEntryType getType() {
        return typ;
    }

    public ListEntryType getTyp() {
        return typ;
    }

    public String getLang1() {
        return lang1;
    }

    public String getLang2() {
        return lang2;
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

    public double getCost() {
        return cost;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTitleKey() {
        return "";
    }

    public int getPages() {
        return pages;
    }

    @Override
    public String getIssue() {
        return issue;
    }

    @Override
    public List<String> getGnrs() {
        return gnrs;
    }

    @Override
    public String getLanguage1() {
        return lang1;
    }

    @Override
    public String getLanguage2() {
        return lang2;
    }

    public int getLvl() {
        return lvl;
    }

    /**
     * This is the only setter method; it changes the new flag after deserialization.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
