/*
 * Gson request body carrying one genres string under the JSON key genres, set by the constructor.
 */
package com.mivenix.android.network.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateGenresRequest {
    @Expose
    @SerializedName("genres")
    private String genres;

    public UpdateGenresRequest(String genres) {
        this.genres = genres;
    }
}
