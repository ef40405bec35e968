/*
 * Single callback fired when a comic download stops, fails or completes.
 */
package com.mivenix.android.delegate.download.comic;

public interface DownloadFinishedSubscriber {
    void onDownloadFinished();
}
