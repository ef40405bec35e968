/*
 * Callback pair that reports either a completed load or the exception it failed with.
 */
package com.mivenix.android.audio.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
