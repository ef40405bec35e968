package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A reading level from the config. The code is the "Lvl" number of titles.
 */
public class Level implements Parcelable {

    @Expose
    @SerializedName("Code")
    public int code;

    @Expose
    @SerializedName("DisplayName")
    public String displayName;

    /**
     * Reads code and then displayName, the order writeToParcel writes them.
     */
    protected Level(Parcel in) {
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

    public static final Creator<Level> CREATOR = new Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel in) {
            return new Level(in);
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };
}
