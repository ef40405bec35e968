/*
 * Downloads one LZGram file. downloadLzGram marks the delegate busy, records the key and comic
 * title, and requests the URL through Retrofit. A successful response body goes to a
 * DownloadLzGramTask that runs on the AsyncTask thread pool. The task reports progress through
 * onProgressUpdate, which passes it to the adapter subscriber, and reports completion through
 * notifyActivity, which passes the file and the stored title to the activity subscriber. Network
 * and HTTP failures go through handleDownloadFailure, which also tells the activity subscriber
 * about the file error. All of this state lives on one shared instance, so each new download call
 * replaces the previous key and title.
 */
package com.mivenix.android.delegate.download.lzgram;

import android.content.Context;
import android.os.AsyncTask;

import com.mivenix.android.delegate.download.BaseDownloadDelegate;
import com.mivenix.android.model.LZGram;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.storage.download.DownloadLzGramTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LzGramDownloadDelegate extends BaseDownloadDelegate<DownloadLzGramTask, LzActivitySubscriber> implements DownloadLzGramTask.DownloadLzGramListener {

    private static LzGramDownloadDelegate instance = null;
    private String comicTitle;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static LzGramDownloadDelegate getInstance(){
        if(instance==null)instance = new LzGramDownloadDelegate();
        return instance;
    }

    @Override
    public void notifyActivity(String file) {
        if (activitySubscriber != null) {
            activitySubscriber.onPostExecute(file, comicTitle);
        }
    }

    public void downloadLzGram(Context context, LZGram lzGram, String comicTitle) {
        downloading = true;
        key = lzGram.getKey();
        // Stored so that notifyActivity can send it with the file once the background task
        // finishes.
        this.comicTitle = comicTitle;
        Call<ResponseBody> call = RetrofitManager.getInstance(context).getService().downloadFileDynamicUrl(lzGram.getUrl());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx HTTP responses take the same failure path as transport errors, so the
                // body is only written for successful responses.
                if (response.isSuccessful()) {
                    startDownload(key, response.body());
                } else {
                    handleDownloadFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleDownloadFailure();
            }
        });
    }

    /**
     * Runs the base failure handling first, then tells the activity subscriber about the error if
     * one is attached.
     */
    @Override
    protected void handleDownloadFailure() {
        super.handleDownloadFailure();
        if (activitySubscriber != null) {
            activitySubscriber.onFileError();
        }
    }

    void startDownload(String key, ResponseBody body){
        // The task is kept in the base class downloadTask field. Running it on the thread pool
        // lets it run alongside other AsyncTasks instead of waiting on the default serial
        // executor.
        downloadTask = new DownloadLzGramTask(key, body, this);
        ((DownloadLzGramTask)downloadTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onProgressUpdate(Integer progress) {
        this.progress = progress;
        if (adapterSubscriber != null) {
            // Only the percentage is forwarded; the second argument is always 0 here.
            adapterSubscriber.onProgressChanged(this.progress, 0L);
        }
    }
}
