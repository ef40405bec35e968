package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's media framework for tests: the extractor hands out the file's first audio track as
 * 16-bit mono PCM decoded by Debian's ffmpeg, and {@link #installDecoder()} adds the platform's
 * decoder for it (PCM passes through as it is). Use with @Config(shadows = FfmpegMediaExtractor.class).
 */
@Implements(MediaExtractor.class)
public class FfmpegMediaExtractor extends ShadowMediaExtractor {
    private static final int RATE = 8000;

    /** Registers the PCM decoder; Robolectric clears codecs after each test. */
    public static void installDecoder() {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        byte[] pcm;
        try {
            pcm = Ffmpeg.run("-v", "error", "-i", path, "-f", "s16le", "-ac", "1", "-ar", String.valueOf(RATE), "-");
        } catch (IOException e) {
            throw new IllegalArgumentException(path, e);
        }
        addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, RATE, 1), pcm);
        super.setDataSource(path);
    }

    /** Runs Debian's ffmpeg and returns what it wrote to its output. */
    public static final class Ffmpeg {
        private Ffmpeg() {
        }

        public static byte[] run(String... args) throws IOException {
            String[] cmd = new String[args.length + 1];
            cmd[0] = "ffmpeg";
            System.arraycopy(args, 0, cmd, 1, args.length);
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("ffmpeg failed: " + String.join(" ", cmd));
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return out.toByteArray();
        }
    }
}
