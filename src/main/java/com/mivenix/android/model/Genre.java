package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A genre from the config. The key is the code stored in an account's genres.
 */
public class Genre implements Parcelable, SpanInformation {

    @Expose
    @SerializedName("Key")
    String key;

    @Expose
    @SerializedName("DisplayName")
    String name;

    /**
     * Reads key and then name, the order writeToParcel writes them.
     */
    protected Genre(Parcel in) {
        key = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
