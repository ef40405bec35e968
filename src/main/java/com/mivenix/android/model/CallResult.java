/*
 * Generic envelope of a server reply: an error code under r, details of a failed request under c,
 * and the typed payload under d. Because T is erased at runtime, Gson needs the full parameterized
 * type to fill data as T rather than as a generic map.
 */
package com.mivenix.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallResult<T> {

    @Expose
    @SerializedName("r")
    public int errorCode;

    @Expose
    @SerializedName("c")
    public FailedRequestData failedRequest;

    @Expose
    @SerializedName("d")
    public T data;

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    public FailedRequestData getFailedRequest() {
        return failedRequest;
    }

    @Override
    public String toString() {
        return "CallResult{" +
                "errorCode=" + errorCode +
                ", failedRequest=" + failedRequest +
                ", data=" + data +
                '}';
    }
}
