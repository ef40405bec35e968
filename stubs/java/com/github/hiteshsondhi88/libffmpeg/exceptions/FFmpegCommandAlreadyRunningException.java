// Stand-in for the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg): thrown by
// FFmpeg.execute while another command runs.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
