/*
 * Callbacks that let a list adapter show download progress, completion and stops.
 */
package com.mivenix.android.delegate.download.comic;

public interface AdapterSubscriber {
    void onProgressChanged(int progress, Long remainingTime);

    void onFileDownloaded();

    void onDownloadingStopped();
}
