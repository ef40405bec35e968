/*
 * Pairs a numeric age code with its display label and makes it Parcelable, so a list of ages can
 * travel inside a Parcel the way Config carries one.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Age implements Parcelable {

    @Expose
    @SerializedName("Code")
    public int code;

    @Expose
    @SerializedName("DisplayName")
    public String displayName;

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, code then displayName; changing
     * one order without the other scrambles the values.
     */
    protected Age(Parcel in) {
        code = in.readInt();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Age> CREATOR = new Creator<Age>() {
        @Override
        public Age createFromParcel(Parcel in) {
            return new Age(in);
        }

        @Override
        public Age[] newArray(int size) {
            return new Age[size];
        }
    };
}
