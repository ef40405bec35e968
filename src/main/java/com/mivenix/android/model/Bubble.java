/*
 * Models one speech bubble on a comic page: keys locating it in its frame, page and title, its
 * rectangle and ordinal position, the speaking character, and two text variants each with a
 * phonetic form and a duration. Gson fills it from JSON keys, and it is Parcelable so it can be
 * passed between components. The Parcel constructor and writeToParcel share one fixed field order.
 * Only the two texts can be changed after creation, through their setters.
 */
package com.mivenix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bubble implements Parcelable {

    @Expose
    @SerializedName("BubbleKey")
    private String bubbleKey;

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
     * Top, Left, Width and Height are kept as the raw ints from the server; no scaling or range
     * check is applied here.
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

    @Expose
    @SerializedName("OrdinalNumber")
    private int ordinalNumber;

    @Expose
    @SerializedName("CharacterKey")
    private String characterKey;

    /**
     * Text1/Phonetic1/Duration1 and Text2/Phonetic2/Duration2 form two parallel sets, matched by
     * their numeric suffix.
     */
    @Expose
    @SerializedName("Text1")
    private String text1;

    @Expose
    @SerializedName("Text2")
    private String text2;

    @Expose
    @SerializedName("Phonetic1")
    private String phonetic1;

    @Expose
    @SerializedName("Phonetic2")
    private String phonetic2;

    @Expose
    @SerializedName("Duration1")
    private int duration1;

    @Expose
    @SerializedName("Duration2")
    private int duration2;

    /**
     * Reads seventeen values in exactly the order writeToParcel writes them: the five string keys,
     * the four rectangle ints and ordinalNumber, characterKey, the two texts, the two phonetics,
     * then the two durations. A new field has to go in at the same position in both methods, or
     * every value after it shifts.
     */
    protected Bubble(Parcel in) {
        bubbleKey = in.readString();
        frameKey = in.readString();
        pageKey = in.readString();
        titleKey = in.readString();
        storeTitleKey = in.readString();
        top = in.readInt();
        left = in.readInt();
        width = in.readInt();
        height = in.readInt();
        ordinalNumber = in.readInt();
        characterKey = in.readString();
        text1 = in.readString();
        text2 = in.readString();
        phonetic1 = in.readString();
        phonetic2 = in.readString();
        duration1 = in.readInt();
        duration2 = in.readInt();
    }

    /**
     * No file descriptors are held, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order the Parcel constructor reads; flags are not consulted because
     * every field is a plain string or int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bubbleKey);
        dest.writeString(frameKey);
        dest.writeString(pageKey);
        dest.writeString(titleKey);
        dest.writeString(storeTitleKey);
        dest.writeInt(top);
        dest.writeInt(left);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(ordinalNumber);
        dest.writeString(characterKey);
        dest.writeString(text1);
        dest.writeString(text2);
        dest.writeString(phonetic1);
        dest.writeString(phonetic2);
        dest.writeInt(duration1);
        dest.writeInt(duration2);
    }

    public static final Creator<Bubble> CREATOR = new Creator<Bubble>() {
        @Override
        public Bubble createFromParcel(Parcel in) {
            return new Bubble(in);
        }

        @Override
        public Bubble[] newArray(int size) {
            return new Bubble[size];
        }
    };

    public String getBubbleKey() {
        return bubbleKey;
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

    public String getCharacterKey() {
        return characterKey;
    }

    public String getText1() {
        return text1;
    }

    /**
     * Replaces the first text in place, which also changes what a later writeToParcel sends; the
     * matching phonetic and duration are left untouched.
     */
    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getPhonetic1() {
        return phonetic1;
    }

    public String getPhonetic2() {
        return phonetic2;
    }

    public int getDuration1() {
        return duration1;
    }

    public int getDuration2() {
        return duration2;
    }
}
