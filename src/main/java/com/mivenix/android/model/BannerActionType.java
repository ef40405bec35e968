/*
 * Maps the string codes 0, 1 and 2 of the Actn field to banner actions.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.SerializedName;

public enum BannerActionType {

    @SerializedName("0")
    NONE,

    @SerializedName("1")
    ONBOARDING_CARDS,

    @SerializedName("2")
    SEE_IN_ACTION
}
