// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): the callbacks of
// FFmpeg.execute, all empty so callers override only what they need.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    /**
     * One line of ffmpeg's output.
     */
    public void onProgress(String message) {
    }

    /**
     * ffmpeg exited with a non-zero code or could not be started; message is its output.
     */
    public void onFailure(String message) {
    }

    /**
     * ffmpeg exited with 0; message is its output.
     */
    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
