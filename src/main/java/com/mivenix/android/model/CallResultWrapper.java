/*
 * Adds one more d layer around a CallResult, so the payload sits at d inside d.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallResultWrapper<T> {

    @Expose
    @SerializedName("d")
    public CallResult<T> callResult;

    public CallResult<T> getCallResult() {
        return callResult;
    }
}
