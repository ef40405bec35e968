/*
 * Drives comic downloads through one process-wide instance. getTitleDownloadInfo marks the
 * download as busy and asks the server for the download size and URL for the device's quality. It
 * checks free space, then starts a DownloadComicTask that reports back through onProgressUpdate
 * and onPostExecute. Stop, failure and success all notify an optional finished subscriber, in
 * addition to the base class's adapter and activity subscribers. downloadType records which screen
 * started the download, and onDownloadInterrupted uses it to decide whether to ask before
 * stopping.
 */
package com.mivenix.android.delegate.download.comic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.delegate.download.BaseDownloadDelegate;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.TitleDownload;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetTitleDownloadWithQualityRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.download.DownloadComicTask;

import java.io.File;

public class ComicDownloadDelegate extends BaseDownloadDelegate<DownloadComicTask, ComicActivitySubscriber>
        implements DownloadComicTask.DownloadComicBookListener {

    final static String logTag = ComicDownloadDelegate.class.getSimpleName();

    /**
     * 2 * 60 * 1000 = 120000 ms; remainingTime is reset to this after a stop or a finished task.
     */
    private static final Long DEFAULT_REMAINING_TIME = 2 * 60 * 1000L; //2 minutes
    /**
     * Created on the first getInstance call and shared from then on, so subscribers must
     * unsubscribe when their screen goes away.
     */
    private static ComicDownloadDelegate instance;
    /**
     * Starts at 0 and is replaced by each progress update.
     */
    private Long remainingTime = 0L;
    boolean previewMode;
    private DownloadType downloadType;

    @Nullable
    protected DownloadFinishedSubscriber finishedSubscriber;

    private ComicDownloadDelegate() {
    }

    public static ComicDownloadDelegate getInstance() {
        if (instance == null) {
            instance = new ComicDownloadDelegate();
        }
        return instance;
    }

    public void subscribe(DownloadFinishedSubscriber finishedSubscriber) {
        this.finishedSubscriber = finishedSubscriber;
    }

    public void unsubscribeFinishSubscriber() {
        this.finishedSubscriber = null;
    }

    /**
     * After stopping, the caller's callback receives a new, empty Message, so it can react once
     * the stop is done.
     */
    public void showDialogAskStopDownload(Context context, int titleResId, Handler.Callback callback) {
        BaseActivity.showAskDialog(context, R.string.active_download, titleResId, R.string.yes, R.string.no,
                (dialog, which) -> {
                    stopDownload();
                    callback.handleMessage(new Message());
                });
    }

    public void getTitleDownloadInfo(final Context context, String titleId,
                                     DownloadComicTask.FileType fileType,
                                     DownloadType downloadType) {
        // The state is set before the request goes out, so isDownloading is already true while the
        // size lookup is in flight.
        downloading = true;
        this.downloadType = downloadType;
        key = titleId;
        // Any file type other than PREVIEW counts as a full download.
        previewMode = fileType == DownloadComicTask.FileType.PREVIEW;

        if (activitySubscriber != null) {
            activitySubscriber.onPrepareGetDownloadInfo(previewMode);
        }

        RetrofitManager retrofitManager = RetrofitManager.getInstance(context);
        String quality = DeviceController.getTitleDownloadQuality(context);
        retrofitManager.buildGetTitleDownloadWithQualityCall(context,
                        new GetTitleDownloadWithQualityRequest(titleId, quality))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<TitleDownload>, TitleDownload>(context) {
            @Override
            public void onSuccess(TitleDownload response) {
                //Available space calculation
                String dataDir = context.getApplicationInfo().dataDir;
                File file = new File(dataDir);
                long space = file.getFreeSpace();

                long size = response.getSize();
                if (size > space) {
                    // Integer division truncates: 52428800 bytes / 1048576 gives 50, and a 1.5 MB
                    // file shows as 1.
                    long megaSize = size / (1024 * 1024);
                    String info = String.format(context.getString(R.string.not_enough_space_details), megaSize);
                    // This resets only the busy flag and the key, not the finished subscriber, and
                    // it does not call onFileError.
                    downloading = false;
                    key = "";
                    if (activitySubscriber != null) {
                        activitySubscriber.onDownloadError(R.string.not_enough_space, info);
                    }
                    if (adapterSubscriber != null) {
                        adapterSubscriber.onDownloadingStopped();
                    }
                } else {
                    File directory;
                    // previewMode, set above, picks the preview directory or the full-comic
                    // directory.
                    if (previewMode) {
                        directory = IOUtils.getComicPreviewDir(context);
                    } else {
                        directory = IOUtils.getComicFullDir(context);
                    }
                    downloadComicFile(context, response.getDownloadURL(), directory);
                }
            }

            // All three error paths end in the same failure handling, which also reports
            // onFileError.
            @Override
            public void onApiError(int errorCode) {
                handleDownloadFailure();
            }

            @Override
            public void onServerError(int errorCode) {
                handleDownloadFailure();
            }

            @Override
            public void onFailure(Throwable error) {
                handleDownloadFailure();
            }
        });
    }

    /**
     * Extends the base failure handling so the activity sees a file error and the finished
     * subscriber is released.
     */
    @Override
    protected void handleDownloadFailure() {
        super.handleDownloadFailure();
        if (activitySubscriber != null) {
            activitySubscriber.onFileError(previewMode);
        }
        if (finishedSubscriber != null) {
            finishedSubscriber.onDownloadFinished();
        }
    }

    /**
     * Entry point for callers that already have a URL; it skips the size check and keeps the
     * previous previewMode and downloadType.
     */
    public void downloadComicFile(final Context context, String url, File file, String titleId) {
        key = titleId;
        downloadComicFile(context, url, file);
    }

    private void downloadComicFile(final Context context, String url, File directory) {
        if (activitySubscriber != null) {
            activitySubscriber.onPreDownload(previewMode);
        }
        String username = UserSharedPreferences.readUserName(context);
        // A new task is created for each download, with this delegate as its listener; the current
        // key goes to the task.
        downloadTask = new DownloadComicTask(username, directory, key, url, this);
        downloadTask.execute();
    }

    @Override
    protected void stopDownload() {
        super.stopDownload();
        if (finishedSubscriber != null) {
            finishedSubscriber.onDownloadFinished();
        }
        remainingTime = DEFAULT_REMAINING_TIME;
    }

    public void onDownloadInterrupted(BaseActivity activity) {
        // Downloads started from the library are never interrupted with a prompt; all other busy
        // downloads get the stop dialog, and the options menu is rebuilt.
        if (downloading && !isDownloadFromLibrary()) {
            showDialogAskStopDownload(activity, R.string.stop_downloading_question);
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        // The base class runs first, so the activity is notified and the key is cleared before the
        // finished subscriber hears of a success.
        super.onPostExecute(result);
        if (result == DownloadComicTask.FileDownloadCode.DOWNLOADED.getValue()) {
            if (finishedSubscriber != null) {
                finishedSubscriber.onDownloadFinished();
            }
        }
        // The reset happens for every result code, not only for success.
        remainingTime = DEFAULT_REMAINING_TIME;
    }

    @Override
    public void notifyActivity(String key) {
        if (activitySubscriber != null) {
            activitySubscriber.onPostExecute(key, previewMode);
        }
    }

    @Override
    public void onProgressUpdate(Long[] values) {
        // values[0] holds the progress and values[1] the remaining time, so the array needs at
        // least two elements.
        progress = values[0].intValue();
        remainingTime = values[1];
        if (adapterSubscriber != null) {
            adapterSubscriber.onProgressChanged(progress, remainingTime);
        }
    }

    public boolean isPreview() {
        return previewMode;
    }

    public Long getRemainingTime() {
        return remainingTime;
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    /**
     * downloadType is null until the first getTitleDownloadInfo, so these checks all return false
     * before then.
     */
    public boolean isDownloadFromLibrary() {
        return downloadType == DownloadType.LIBRARY;
    }

    public boolean isDownloadFromComicReader() {
        return downloadType == DownloadType.COMIC_READER;
    }

    public boolean isDownloadFromNotebook() {
        return downloadType == DownloadType.NOTEBOOK;
    }

    public boolean isDownloadFromTitleDetails() {
        return downloadType == DownloadType.TITLE_DETAILS;
    }

    public enum DownloadType {
        LIBRARY, COMIC_READER, NOTEBOOK, TITLE_DETAILS
    }
}
