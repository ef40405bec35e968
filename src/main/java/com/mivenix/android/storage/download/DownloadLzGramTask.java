/*
 * Copies an already-opened HTTP response body into an .mp4 file in the LzGram external directory
 * on a background thread. Integer percent progress goes to the listener, and a FileDownloadCode
 * value is returned as the result. An I/O error, a cancellation or stopTask deletes the file, so
 * no partial video is left behind.
 */
package com.mivenix.android.storage.download;

import com.mivenix.android.storage.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadLzGramTask extends DownloadTask<Integer> {
    private final static String TAG = DownloadLzGramTask.class.getSimpleName();

    public enum FileDownloadCode {
        DOWNLOADED(0),
        FILE_ERROR(1),
        SERVER_ERROR(2);

        final int value;

        FileDownloadCode(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    private String filePath;
    private ResponseBody responseBody;
    private DownloadLzGramListener downloadLzGramListener;

    /**
     * The caller supplies the open body; this task only reads its byte stream and closes that
     * stream.
     */
    public DownloadLzGramTask(String fileName, ResponseBody responseBody, DownloadLzGramListener listener) {
        this.responseBody = responseBody;
        filePath = IOUtils.getLzGramExternalDir() + "/" + fileName + ".mp4";
        this.downloadLzGramListener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[4096];

            // An unknown length of -1 makes every published percent negative.
            long fileSize = responseBody.contentLength();
            long fileSizeDownloaded = 0;

            inputStream = responseBody.byteStream();
            outputStream = new FileOutputStream(filePath);

            while (true) {
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;

                // Progress is published for every chunk, even when the percent has not changed;
                // e.g. 2048 of 8192 bytes gives 25.
                publishProgress((int) ((fileSizeDownloaded / (float) fileSize) * 100));
            }

            outputStream.flush();

            inputStream.close();
            outputStream.close();

            return FileDownloadCode.DOWNLOADED.getValue();
        } catch (IOException e) {
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e1) {
                new File(filePath).delete();
                e1.printStackTrace();
            }
            // Whatever was written is removed, so a failed download never leaves a truncated file.
            new File(filePath).delete();
            return FileDownloadCode.FILE_ERROR.getValue();
        }
    }

    /**
     * Both cancellation callbacks delete the file, whichever one the framework calls.
     */
    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        new File(filePath).delete();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        new File(filePath).delete();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        downloadLzGramListener.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        downloadLzGramListener.onProgressUpdate(values[0]);
    }

    public interface DownloadLzGramListener {
        void onProgressUpdate(Integer value);

        void onPostExecute(Integer code);
    }

    @Override
    public void stopTask() {
        // Unlike the comic task, this cancels and deletes without checking whether the task is
        // running.
        cancel(true);
        deleteFiles();
    }

    private void deleteFiles() {
        new File(filePath).delete();
    }
}
