/*
 * Holds the shared state of one download at a time: the running task, a progress value, a busy
 * flag and the key of the item being fetched. Subclasses start tasks and pass results to
 * onPostExecute, which resets the state and notifies the adapter subscriber and the activity
 * subscriber. Either subscriber may be null at any time, so every notification is null-guarded.
 */
package com.mivenix.android.delegate.download;

import android.content.Context;
import android.support.annotation.Nullable;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.storage.download.DownloadComicTask;
import com.mivenix.android.storage.download.DownloadTask;

public abstract class BaseDownloadDelegate<T extends DownloadTask, K extends ActivitySubscriber> {

    @Nullable
    protected T downloadTask;

    @Nullable
    protected K activitySubscriber;

    @Nullable
    protected AdapterSubscriber adapterSubscriber;

    /**
     * True from the start of a download until it stops, fails or finishes.
     */
    protected boolean downloading = false;

    protected int progress = 0;

    /**
     * Empty whenever no download is active; it is reset after every result and on stop.
     */
    protected String key = "";

    /**
     * Confirming the dialog runs stopDownload, so a subclass override also takes part.
     */
    public void showDialogAskStopDownload(Context context, int titleResId) {
        BaseActivity.showAskDialog(context,
                R.string.active_download,
                titleResId,
                R.string.yes, R.string.no,
                (dialog, which) -> stopDownload()
        );
    }

    /**
     * Unlike handleDownloadFailure, this also clears the key and the progress and cancels the
     * running task.
     */
    protected void stopDownload() {
        if (adapterSubscriber != null) {
            adapterSubscriber.onDownloadingStopped();
        }
        downloading = false;
        key = "";
        progress = 0;
        if (downloadTask != null) {
            downloadTask.stopTask();
        }
    }

    protected void handleDownloadFailure() {
        downloading = false;
        if (adapterSubscriber != null) {
            adapterSubscriber.onDownloadingStopped();
        }
    }

    public int getProgress() {
        return progress;
    }

    public String getKey() {
        return key;
    }

    public void subscribe(AdapterSubscriber adapterSubscriber) {
        this.adapterSubscriber = adapterSubscriber;
    }

    public void subscribe(K activitySubscriber) {
        this.activitySubscriber = activitySubscriber;
    }

    public void unsubscribeAdapterSubscriber() {
        this.adapterSubscriber = null;
    }

    public void unsubscribeActivitySubscriber() {
        this.activitySubscriber = null;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Stops the task but leaves the key and the progress untouched.
     */
    public void onDestroy() {
        if(downloadTask != null) {
            downloadTask.stopTask();
            downloading = false;
        }
    }

    /**
     * The key is cleared only at the end, so notifyActivity still receives the finished item's
     * key. A code that matches none of the three branches only resets the state, without notifying
     * anyone.
     */
    public void onPostExecute(Integer result) {
        downloading = false;
        progress = 0;
        if (result == DownloadComicTask.FileDownloadCode.DOWNLOADED.getValue()) {
            if (adapterSubscriber != null) {
                adapterSubscriber.onFileDownloaded();
            }
            notifyActivity(key);
        } else if (result == DownloadComicTask.FileDownloadCode.FILE_ERROR.getValue()) {
            handleDownloadFailure();
        } else if (result == DownloadComicTask.FileDownloadCode.INSUFFICIENT_SPACE.getValue()) {
            onInsufficientSpaceError();
        }
        key = "";
    }

    /**
     * The activity gets an empty details string here, unlike the size-based message built before a
     * download starts.
     */
    private void onInsufficientSpaceError() {
        downloading = false;
        if (adapterSubscriber != null) {
            adapterSubscriber.onDownloadingStopped();
        }
        if(activitySubscriber != null) {
            activitySubscriber.onDownloadError(R.string.not_enough_space, "");
        }
    }

    public abstract void notifyActivity(String key);
}
