package com.mivenix.android.util;

import java.io.IOException;

/**
 * Outcome of a background job. onSuccess may do file work, so it can throw IOException.
 */
public interface SimpleSuccessListener {

    void onSuccess() throws IOException;

    void onFailure(String message);
}
