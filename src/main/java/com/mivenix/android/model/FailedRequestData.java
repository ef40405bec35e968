/*
 * Holds a method name and its Parameters object, mapped to and from JSON under the lowercase keys
 * method and parameters.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FailedRequestData {

    @Expose
    @SerializedName("method")
    public String method;

    @Expose
    @SerializedName("parameters")
    public Parameters parameters;

    public String getMethod() {
        return method;
    }

    public Parameters getParameters() {
        return parameters;
    }
}
