/*
 * Describes where to fetch one title's file, keyed by TitleKey, with an encryption flag and a size
 * held as a long.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TitleDownload {
    @SerializedName("TitleKey")
    @Expose
    public String titleKey;

    @SerializedName("DownloadURL")
    @Expose
    public String downloadURL;

    @SerializedName("IsEncrypted")
    @Expose
    public boolean isEncrypted;

    /**
     * A long, so sizes above Integer.MAX_VALUE fit; zero when the JSON omits Size.
     */
    @SerializedName("Size")
    @Expose
    public long size;

    public String getTitleKey() {
        return titleKey;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public long getSize() {
        return size;
    }
}
