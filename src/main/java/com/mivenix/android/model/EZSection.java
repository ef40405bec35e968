/*
 * Holds one section's key and display name, read from JSON by Gson and passed between Android
 * components as a Parcelable.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EZSection implements Parcelable {

    @Expose
    @SerializedName("Key")
    public String key;

    @Expose
    @SerializedName("DisplayName")
    public String displayName;

    /**
     * Reads the two strings in the same order writeToParcel writes them, key then display name. If
     * one order changes without the other, the two values swap.
     */
    protected EZSection(Parcel in) {
        key = in.readString();
        displayName = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings are written with writeString, so a null key or name comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(displayName);
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<EZSection> CREATOR = new Creator<EZSection>() {
        @Override
        public EZSection createFromParcel(Parcel in) {
            return new EZSection(in);
        }

        @Override
        public EZSection[] newArray(int size) {
            return new EZSection[size];
        }
    };
}
