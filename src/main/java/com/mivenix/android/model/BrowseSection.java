/*
 * Names one browse category by a key and a display name, and makes it Parcelable so Config can
 * carry a list of them inside a Parcel.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrowseSection implements Parcelable {

    @Expose
    @SerializedName("DisplayName")
    private String displayName;

    @Expose
    @SerializedName("Key")
    private String key;

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Called by CREATOR below; reads key before displayName to match writeToParcel, even though
     * the fields are declared the other way round.
     */
    BrowseSection(Parcel in) {
        key = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BrowseSection> CREATOR = new Creator<BrowseSection>() {
        @Override
        public BrowseSection createFromParcel(Parcel in) {
            return new BrowseSection(in);
        }

        @Override
        public BrowseSection[] newArray(int size) {
            return new BrowseSection[size];
        }
    };
}
