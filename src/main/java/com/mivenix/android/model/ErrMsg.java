/*
 * Holds an error code and its display message, read from JSON by Gson and passed between Android
 * components as a Parcelable.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrMsg implements Parcelable {

    @SerializedName("Code")
    @Expose
    public int code;

    @SerializedName("DisplayMessage")
    @Expose
    public String displayMessage;

    /**
     * Package-private, so only this package and CREATOR build instances from a Parcel. It reads
     * the int and then the string, which is the order writeToParcel writes them.
     */
    ErrMsg(Parcel in) {
        code = in.readInt();
        displayMessage = in.readString();
    }

    public static final Creator<ErrMsg> CREATOR = new Creator<ErrMsg>() {
        @Override
        public ErrMsg createFromParcel(Parcel in) {
            return new ErrMsg(in);
        }

        @Override
        public ErrMsg[] newArray(int size) {
            return new ErrMsg[size];
        }
    };

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the code first and then the message; a null message is written as null and read back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(displayMessage);
    }
}
