/*
 * Holds one frame of a page: its keys, position and size, order number and bubbles. Gson reads it
 * from JSON, and it passes between components as a Parcelable. The Parcel form carries only the
 * four key strings and five ints, so a Frame rebuilt from a Parcel has null bubbles.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Frame implements Parcelable {

    @Expose
    @SerializedName("FrameKey")
    private String frameKey;

    @Expose
    @SerializedName("PageKey")
    private String pageKey;

    @Expose
    @SerializedName("TitleKey")
    private String titleKey;

    @Expose
    @SerializedName("StoreTitleKey")
    private String storeTitleKey;

    /**
     * top, left, width and height are ints in whatever unit the JSON uses; nothing here scales or
     * checks them.
     */
    @Expose
    @SerializedName("Top")
    private int top;

    @Expose
    @SerializedName("Left")
    private int left;

    @Expose
    @SerializedName("Width")
    private int width;

    @Expose
    @SerializedName("Height")
    private int height;

    /**
     * Stored as received, and this class does not sort frames by it.
     */
    @Expose
    @SerializedName("OrdinalNumber")
    private int ordinalNumber;

    /**
     * Filled only by Gson; neither writeToParcel nor the Parcel constructor touches it.
     */
    @Expose
    @SerializedName("Bubbles")
    private List<Bubble> bubbles;

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, then top, left,
     * width, height and the ordinal number. A new field must go in the same position in both
     * methods, or every later value shifts.
     */
    protected Frame(Parcel in) {
        frameKey = in.readString();
        pageKey = in.readString();
        titleKey = in.readString();
        storeTitleKey = in.readString();
        top = in.readInt();
        left = in.readInt();
        width = in.readInt();
        height = in.readInt();
        ordinalNumber = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must stay in step with the Parcel constructor above.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(frameKey);
        dest.writeString(pageKey);
        dest.writeString(titleKey);
        dest.writeString(storeTitleKey);
        dest.writeInt(top);
        dest.writeInt(left);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(ordinalNumber);
    }

    public String getFrameKey() {
        return frameKey;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getStoreTitleKey() {
        return storeTitleKey;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrdinalNumber() {
        return ordinalNumber;
    }

    public List<Bubble> getBubbles() {
        return bubbles;
    }

    /**
     * Prints only the four geometry ints, leaving out the keys and bubbles.
     */
    @Override
    public String toString() {
        return "Frame{" +
                ", top=" + top +
                ", left=" + left +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Android uses this CREATOR to rebuild single frames and arrays from a Parcel.
     */
    public static final Creator<Frame> CREATOR = new Creator<Frame>() {
        @Override
        public Frame createFromParcel(Parcel in) {
            return new Frame(in);
        }

        @Override
        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };
}
