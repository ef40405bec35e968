/*
 * Builds an FFmpeg command from the file and format set through the chained setters, which must
 * all be called before convert, and reports the converted file or the failure to the callback.
 */
package com.mivenix.android.audio;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.mivenix.android.audio.callback.IConvertCallback;
import com.mivenix.android.audio.model.AudioFormat;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Converts an audio file with FFmpeg. The output sits beside the input with the format's
 * extension, e.g. "record.3gp" to MP3 gives "record.mp3"; an existing output is overwritten.
 */
public class AndroidAudioConverter {
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The callback runs on the main thread once FFmpeg ends.
     */
    public void convert(Context context) {
        String inputPath = audioFile.getPath();
        int dot = inputPath.lastIndexOf('.');
        // Only a dot after the last slash counts as an extension: "/a.b/record" has none, so the
        // output is "/a.b/record.mp3".
        String basePath = dot > inputPath.lastIndexOf('/') ? inputPath.substring(0, dot) : inputPath;
        final File convertedFile = new File(basePath + "." + format.name().toLowerCase(Locale.US));
        // "-y" lets FFmpeg overwrite without asking; FFmpeg picks the output format from the
        // extension.
        String[] cmd = {"-y", "-i", inputPath, convertedFile.getPath()};
        try {
            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    callback.onSuccess(convertedFile);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new IOException(message));
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A command already running in the shared FFmpeg instance fails the conversion at
            // once, on the calling thread rather than through the response handler.
            callback.onFailure(e);
        }
    }
}
