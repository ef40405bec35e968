/*
 * Holds the app-wide reference data sent by the server (languages, genres, ages, levels, browse
 * sections, error messages, the terms-and-conditions version, platforms and products) and makes it
 * Parcelable so the whole set can be handed between components. Gson fills it from JSON. The
 * Parcel constructor and writeToParcel then copy each list as a typed list using the element
 * type's CREATOR, so every element class must itself be Parcelable.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivenix.android.model.purchase.Product;

import java.util.List;

public class Config implements Parcelable {

    @Expose
    @SerializedName("Languages")
    public List<Language> languages;

    @Expose
    @SerializedName("Genres")
    public List<Genre> genres;

    @Expose
    @SerializedName("Ages")
    public List<Age> ages;

    @Expose
    @SerializedName("Levels")
    public List<Level> levels;

    @Expose
    @SerializedName("BrowseSection")
    public List<BrowseSection> browseSections;

    @Expose
    @SerializedName("ErrMessages")
    public List<ErrMsg> errMessages;

    /**
     * Bound to TCVersion; a plain int, so it reads 0 when the key is missing.
     */
    @Expose
    @SerializedName("TCVersion")
    public int termsAndConditionsVersion;

    @Expose
    @SerializedName("Platforms")
    public List<Platform> platforms;

    @Expose
    @SerializedName("Products")
    public List<Product> products;

    /**
     * Reads in the same order writeToParcel writes: six typed lists, the int version, then
     * platforms and products. A list written as null comes back null, because createTypedArrayList
     * returns null for the negative length marker that writeTypedList writes for null.
     */
    protected Config(Parcel in) {
        languages = in.createTypedArrayList(Language.CREATOR);
        genres = in.createTypedArrayList(Genre.CREATOR);
        ages = in.createTypedArrayList(Age.CREATOR);
        levels = in.createTypedArrayList(Level.CREATOR);
        browseSections = in.createTypedArrayList(BrowseSection.CREATOR);
        errMessages = in.createTypedArrayList(ErrMsg.CREATOR);
        termsAndConditionsVersion = in.readInt();
        platforms = in.createTypedArrayList(Platform.CREATOR);
        products = in.createTypedArrayList(Product.CREATOR);
    }

    /**
     * The version int sits between errMessages and platforms; moving this write without moving the
     * matching readInt corrupts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(languages);
        dest.writeTypedList(genres);
        dest.writeTypedList(ages);
        dest.writeTypedList(levels);
        dest.writeTypedList(browseSections);
        dest.writeTypedList(errMessages);
        dest.writeInt(termsAndConditionsVersion);
        dest.writeTypedList(platforms);
        dest.writeTypedList(products);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    public List<Language> getLanguages() {
        return languages;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public List<Age> getAges() {
        return ages;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public List<BrowseSection> getBrowseSections() {
        return browseSections;
    }

    public List<ErrMsg> getErrMessages() {
        return errMessages;
    }

    public int getTermsAndConditionsVersion() {
        return termsAndConditionsVersion;
    }

    public List<Platform> getPlatforms() {
        return platforms;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Omits termsAndConditionsVersion; list contents print through each element's own toString.
     */
    @Override
    public String toString() {
        return "Config{" +
                "languages=" + languages +
                ", genres=" + genres +
                ", ages=" + ages +
                ", levels=" + levels +
                ", browseSections=" + browseSections +
                ", errMessages=" + errMessages +
                ", platforms=" + platforms +
                ", products=" + products +
                '}';
    }
}
