/*
 * Uploads one file to a server as a multipart form POST on an AsyncTask background thread, sending
 * the token in a "tkn" header. The constructor stores the file, URL, token and listener;
 * doInBackground builds the request, runs it synchronously with OkHttp and reports through the
 * listener, which must be non-null because it is called unconditionally.
 */
package com.mivenix.android.storage;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = UploadTask.class.getSimpleName();

    /**
     * onSuccess is called for a 2xx response and onFailure for a network error or any other
     * status.
     */
    public interface UploadTaskListener {
        void onSuccess(Response response);
        void onFailure();
    }

    private String serverUrl;
    private String authToken;
    private File file;
    private UploadTaskListener listener;

    public UploadTask(File file, String serverUrl, String authToken, UploadTaskListener listener) {
        this.file = file;
        this.serverUrl = serverUrl;
        this.authToken = authToken;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The single form part is named "lzgramVideo" and carries the file under its own file
        // name; OkHttp reads the file only when the body is written during execute().
        RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "lzgramVideo",
                file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file)
            ).build();

        Request request = new Request.Builder()
            .header("tkn", authToken)
            .url(serverUrl)
            .post(requestBody)
            .build();

        // A new client per task, so no connection pool or settings are shared between uploads.
        OkHttpClient client = new OkHttpClient();
        Response response;

        try {
            // execute() blocks until the response headers arrive and throws IOException on
            // connection or timeout failures.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Log.d(TAG, "Error when trying to upload an LZGram!");
            // Listener callbacks run on the background thread; the listener moves UI work to the main thread.
            listener.onFailure();

            return false;
        }

        // isSuccessful() accepts codes 200 to 299, so a 404 or 500 takes the else branch.
        if (response.isSuccessful()) {
            Log.d(TAG, "Successful upload!");
            // The response is handed over still open, so reading its body and closing it are left
            // to the listener.
            listener.onSuccess(response);

            return true;
        } else {
            Log.d(TAG, "Error when trying to upload an LZGram!");
            // Closed here because onFailure receives no response that the listener could close.
            response.close();
            listener.onFailure();

            return false;
        }
    }

    /**
     * The Boolean returned by doInBackground arrives here on the main thread but is not acted on;
     * callers learn the result only through the listener.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }
}
