/*
 * Callback pair that reports either the converted file or the exception a conversion failed with.
 */
package com.mivenix.android.audio.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
