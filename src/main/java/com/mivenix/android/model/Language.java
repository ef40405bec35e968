package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A language from the config. Two languages are equal when their codes are, so a bare
 * Language(code) finds its config entry with indexOf.
 */
public class Language implements Parcelable {

    @Expose
    @SerializedName("Code")
    String code;

    @Expose
    @SerializedName("DisplayName")
    String displayName;

    /**
     * Inactive languages are listed but cannot be picked.
     */
    @Expose
    @SerializedName("IsActive")
    boolean isActive;

    public Language(String code) {
        this.code = code;
    }

    /**
     * Reads code, displayName and then isActive, the order writeToParcel writes them.
     */
    protected Language(Parcel in) {
        code = in.readString();
        displayName = in.readString();
        isActive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(displayName);
        dest.writeByte((byte) (isActive ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    public String getCode() {
        return code;
    }

    /**
     * A language made from a bare code has no display name, so the code is shown instead.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : code;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Language)) return false;
        Language language = (Language) o;
        return code != null ? code.equals(language.code) : language.code == null;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }
}
