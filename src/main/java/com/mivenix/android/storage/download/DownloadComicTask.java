package com.mivenix.android.storage.download;

import com.mivenix.android.storage.IOUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a zip, resuming a partial file with a Range header, then unzips it into
 * dirPath/titleKey and deletes the zip. Progress values are a percent and the remaining
 * milliseconds.
 */
public class DownloadComicTask extends DownloadTask<Long> {
    private static final int DEFAULT_LAST_PROGRESS = 0;
    private final static String TAG = DownloadComicTask.class.getSimpleName();

    /**
     * Listeners receive these numbers in onPostExecute; SERVER_ERROR is never returned by this
     * task.
     */
    public enum FileDownloadCode {
        DOWNLOADED(0),
        FILE_ERROR(1),
        SERVER_ERROR(2),
        INSUFFICIENT_SPACE(3);

        final int value;

        FileDownloadCode(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FileType {PREVIEW, FULL}

    private String userName;
    private String fileAbsPath;
    private String dirPath;
    private String titleKey;
    private String downloadUrl;
    private long lastProgress = DEFAULT_LAST_PROGRESS;
    private DownloadComicBookListener downloadComicBookListener;

    public DownloadComicTask(String userName, File dir, String fileName,
                             String downloadUrl, DownloadComicBookListener listener) {
        this.userName = userName;
        titleKey = fileName;
        // e.g. dir "/x" and fileName "t1" give "/x/t1.zip".
        fileAbsPath = String.format("%s/%s.zip", dir, fileName);
        dirPath = dir.getAbsolutePath();
        this.downloadUrl = downloadUrl;
        this.downloadComicBookListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        lastProgress = DEFAULT_LAST_PROGRESS;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        long startTime = System.nanoTime();
        File file = new File(fileAbsPath);
        // length() is 0 for a missing file, and append is false then, so no Range header is sent.
        boolean append = file.exists();
        long existingFileSize = file.length();

        Request.Builder requestBuilder = new Request.Builder();
        if (append) {
            // e.g. 1048576 bytes on disk gives "bytes=1048576-".
            String range = "bytes=" + String.valueOf(existingFileSize) + "-";
            requestBuilder.addHeader("Range", range);
        }
        Request request = requestBuilder.url(downloadUrl).build();

        OkHttpClient client = new OkHttpClient();
        ResponseBody body = null;
        try {
            // An error status is reported as a file error; a full response to a range request
            // replaces the partial file.
            Response response = client.newCall(request).execute();
            if (append && response.code() == 416) {
                // The stored part is already as long as the file (a zip whose unzip failed), so
                // the file is fetched whole again.
                response.close();
                append = false;
                response = client.newCall(new Request.Builder().url(downloadUrl).build()).execute();
            }
            if (!response.isSuccessful()) {
                response.close();
                return FileDownloadCode.FILE_ERROR.getValue();
            }
            if (append && response.code() != 206) {
                append = false;
            }
            body = response.body();
        } catch (IOException e) {
            //in this case the NOT available code will be catch bellow.
        }
        BufferedInputStream is = null;
        if (body != null) {
            is = new BufferedInputStream(body.byteStream());
        }

        if (body == null) {
            return FileDownloadCode.FILE_ERROR.getValue();
        }
        OutputStream os = null;
        // Append keeps the bytes already on disk; otherwise the file is truncated.
        if (append) {
            try {
                os = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                //will be handled bellow
            }
        } else {
            try {
                os = new FileOutputStream(file, false);
            } catch (FileNotFoundException e) {
                //will be handled bellow
            }
        }

        if (body != null) {
            long progress = 0;
            // When resuming, contentLength counts only the remaining bytes, so the existing size is
            // added to it as to progress. A length of -1 (unknown) makes the percent negative.
            long fileLength = body.contentLength();
            if (append) {
                //account for existing file size
                progress += existingFileSize;
                fileLength += existingFileSize;
            }
            int count;
            byte data[] = new byte[4096];
            try {
                while ((count = is.read(data)) != -1) {
                    progress += count;
                    if (os != null) {
                        try {
                            os.write(data, 0, count);
                        } catch (IOException e) {
                            // a timed-out write aborts the download, other write errors are handled below
                            if (e instanceof SocketTimeoutException) {
                                return FileDownloadCode.FILE_ERROR.getValue();
                            }
                            throw e;
                        }
                    }
                    // e.g. 512 of 2048 bytes gives 25.
                    long total = (int) ((progress * 1f / fileLength) * 100f);
                    if (total > 100) {
                        total = 100;
                    }

                    // Scales elapsed time by fileLength/progress: 2 s elapsed at 25% gives 8 s in
                    // total, so 6 s remain.
                    long remainingTime = calculateRemainingTime(startTime, fileLength, progress);

                    //only for changed progress
                    if (lastProgress != total) {
                        //Update progress
                        publishProgress(total, remainingTime);
                        lastProgress = total;
                    }
                }
                if (os != null) {
                    os.flush();
                }
                is.close();
                if (os != null) {
                    os.close();
                }
                body.close();

                // Unzipping starts only after the whole body has been read.
                IOUtils.createDirectoryInStorage(dirPath, titleKey);
                IOUtils.unzip(userName, new File(fileAbsPath), new File(dirPath + "/" + titleKey + "/"));
                IOUtils.deleteFile(new File(fileAbsPath));

                return FileDownloadCode.DOWNLOADED.getValue();
            } catch (IOException e) {

                //android.system.ErrnoException: open failed: ENOENT (No such file or directory)
                //write failed: ENOSPC (No space left on device)

                if ("write failed: ENOSPC (No space left on device)".equals(e.getLocalizedMessage())) {
                    //delete the directory content and notify the user
                    File comicDir = new File(dirPath + "/" + titleKey + "/");
                    //delete the directory content
                    IOUtils.deleteDirectoryContent(comicDir);
                    //delete directory
                    IOUtils.deleteFile(comicDir);
                    return FileDownloadCode.INSUFFICIENT_SPACE.getValue();
                }
                // Other I/O failures leave the partial zip in place, so the next run appends to
                // it.
                return FileDownloadCode.FILE_ERROR.getValue();
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                // Only the IOUtils calls after the read loop can throw these; they are reported as
                // a file error.
                e.printStackTrace();
                return FileDownloadCode.FILE_ERROR.getValue();
            } finally {
                closeQuietly(is);
                closeQuietly(os);
                closeQuietly(body);
            }
        }
        return FileDownloadCode.FILE_ERROR.getValue();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private long calculateRemainingTime(long startTime, long fileLength, long progress) {
        long elapsedTimeThusFar = System.nanoTime() - startTime;
        // progress is never zero here, since a read that returns data returns at least one byte.
        long remainingTime = (long) ((float) elapsedTimeThusFar * fileLength / progress) - elapsedTimeThusFar;
        return remainingTime / 1000000L;
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        // Deletes the partial zip, so a cancelled download starts over instead of resuming.
        if (getStatus() == Status.RUNNING) {
            new File(getFileAbsPath()).delete();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        downloadComicBookListener.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        downloadComicBookListener.onProgressUpdate(values);
    }

    public interface DownloadComicBookListener {
        void onProgressUpdate(Long... values);

        void onPostExecute(Integer code);
    }

    @Override
    public void stopTask() {
        // Only a running task is cancelled; cancel(true) interrupts the worker and the partial
        // file is deleted at once.
        if (getStatus() == Status.RUNNING) {
            this.cancel(true);
            new File(getFileAbsPath()).delete();
        }
    }

    private String getFileAbsPath() {
        return fileAbsPath;
    }
}
