/*
 * Holds a platform code and display name from JSON, and can be passed between Android components
 * as a Parcelable.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Platform implements Parcelable {

    @Expose
    @SerializedName("Code")
    String code;
    @Expose
    @SerializedName("DisplayName")
    String displayName;

    /**
     * Reads code and then displayName, the same order writeToParcel writes them. Changing one
     * order without the other would swap the two values.
     */
    protected Platform(Parcel in) {
        code = in.readString();
        displayName = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when reading a Parcel.
     */
    public static final Creator<Platform> CREATOR = new Creator<Platform>() {
        @Override
        public Platform createFromParcel(Parcel in) {
            return new Platform(in);
        }

        @Override
        public Platform[] newArray(int size) {
            return new Platform[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(displayName);
    }

}
