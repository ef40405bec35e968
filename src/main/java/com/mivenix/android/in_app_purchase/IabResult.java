package com.mivenix.android.in_app_purchase;

/**
 * Outcome of a billing step: the billing service's response code and what was being done.
 */
public class IabResult {
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
