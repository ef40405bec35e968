/*
 * Activity callbacks for comic downloads, each told whether the download is a preview or a full
 * file.
 */
package com.mivenix.android.delegate.download.comic;

import com.mivenix.android.delegate.download.ActivitySubscriber;

public interface ComicActivitySubscriber extends ActivitySubscriber {

    void onFileError(boolean preview);

    void onPreDownload(boolean preview);

    void onPrepareGetDownloadInfo(boolean preview);

    void onPostExecute(String key, boolean preview);

}
