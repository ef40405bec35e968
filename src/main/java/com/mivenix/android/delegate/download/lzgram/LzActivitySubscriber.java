/*
 * Activity callbacks for a finished download, reporting the file and comic title, or a file error.
 */
package com.mivenix.android.delegate.download.lzgram;

import com.mivenix.android.delegate.download.ActivitySubscriber;

public interface LzActivitySubscriber extends ActivitySubscriber {

    void onPostExecute(String file, String comicTitle);

    void onFileError();
}
