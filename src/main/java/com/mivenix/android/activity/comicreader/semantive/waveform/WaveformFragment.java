/*
 * Shows one audio file as a waveform. onCreateView creates a WaveformView and starts a background
 * thread that decrypts the file when asked, decodes it with readPeaks and posts the peaks back to
 * the main thread. setPath must be called before the view is created, since loadWaveform reads
 * path then and does nothing when it is null. Once onDestroyView has cleared waveformView, the
 * posted result is dropped, so a decode that ends after the view is gone draws nothing.
 */
package com.mivenix.android.activity.comicreader.semantive.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivenix.android.R;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the waveform of one audio file. The file is decoded to PCM off the main thread and drawn
 * as one peak per block of samples. With the "isEncrypted" argument true the file is decrypted
 * first with the user's name, as AudioHelper does before playback.
 */
public class WaveformFragment extends Fragment {
    private static final String TAG = WaveformFragment.class.getSimpleName();
    /**
     * Samples folded into one drawn peak.
     */
    private static final int SAMPLES_PER_PEAK = 1024;
    /**
     * Microseconds each dequeue waits for a codec buffer, 10 ms; a timeout just sends the loop
     * round again.
     */
    private static final long CODEC_TIMEOUT_US = 10000;

    private String path;
    private WaveformView waveformView;

    public WaveformFragment() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        waveformView = new WaveformView(inflater.getContext());
        loadWaveform(inflater.getContext().getApplicationContext());
        return waveformView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        waveformView = null;
    }

    private void loadWaveform(final Context context) {
        if (path == null) return;
        final boolean isEncrypted = getArguments() != null && getArguments().getBoolean("isEncrypted");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (isEncrypted) {
                        // From here on the waveform is read from the file decryptFile returns, not
                        // from the original path.
                        file = IOUtils.decryptFile(UserSharedPreferences.readUserName(context), file);
                    }
                    final float[] peaks = readPeaks(file.getPath());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (waveformView != null) {
                                waveformView.setPeaks(peaks);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An unreadable file leaves the chart empty.
                    Log.e(TAG, "loadWaveform: " + path, e);
                }
            }
        }, TAG).start();
    }

    /**
     * Decodes the first audio track to 16-bit PCM and returns the peak of each block of samples,
     * from 0 to 1.
     */
    static float[] readPeaks(String filePath) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(filePath);
            MediaFormat format = null;
            // The loop stops at the first track whose MIME type starts with "audio/", since format
            // is then set.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = extractor.getTrackFormat(i);
                }
            }
            if (format == null) throw new IllegalArgumentException("No audio track in " + filePath);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // No surface is given, so output buffers hold raw PCM bytes.
            codec.configure(format, null, null, 0);
            codec.start();

            List<Float> peaks = new ArrayList<>();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int peak = 0;
            int count = 0;
            while (true) {
                if (!inputDone) {
                    int inputIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_US);
                    if (inputIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inputIndex), 0);
                        // A negative size means the extractor has no samples left; an empty buffer
                        // flagged end of stream tells the codec to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative indices, such as a timeout or a format change, are skipped; the loop
                // ends only when an output buffer carries the end-of-stream flag.
                int outputIndex = codec.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
                if (outputIndex >= 0) {
                    // Every short is one sample and channels are interleaved, so for stereo a
                    // block of 1024 samples is 512 frames.
                    ShortBuffer samples = codec.getOutputBuffer(outputIndex).order(ByteOrder.nativeOrder()).asShortBuffer();
                    while (samples.hasRemaining()) {
                        // samples.get() is widened to int before Math.abs, so -32768 becomes 32768
                        // and the peak divided by 32768 reaches exactly 1. peak and count carry
                        // over between output buffers, so one block can span two of them.
                        peak = Math.max(peak, Math.abs(samples.get()));
                        if (++count == SAMPLES_PER_PEAK) {
                            peaks.add(peak / 32768f);
                            peak = 0;
                            count = 0;
                        }
                    }
                    codec.releaseOutputBuffer(outputIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            // A last, shorter block still gets its own peak: 2500 samples give peaks for blocks of
            // 1024, 1024 and 452.
            if (count > 0) peaks.add(peak / 32768f);

            float[] result = new float[peaks.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = peaks.get(i);
            }
            return result;
        } finally {
            if (codec != null) codec.release();
            extractor.release();
        }
    }

    /**
     * One vertical line per pixel column, mirrored around the middle; each column shows the peak
     * at the same fraction of the clip.
     */
    static class WaveformView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Empty until setPeaks, so nothing is drawn before decoding ends.
         */
        private float[] peaks = new float[0];

        WaveformView(Context context) {
            super(context);
            paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        void setPeaks(float[] peaks) {
            this.peaks = peaks;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            if (peaks.length == 0 || width == 0) return;
            float middle = getHeight() / 2f;
            for (int x = 0; x < width; x++) {
                // The long product keeps x times the peak count from overflowing. With 2000 peaks
                // on 500 columns, column 250 shows peak 1000; with 100 peaks on 400 columns, each
                // peak fills 4 columns. Since x is below width, the index stays below
                // peaks.length. A peak of 1 reaches the top and bottom edges, and the floor of 1
                // keeps silence visible as a 2-pixel line.
                float amplitude = Math.max(1f, peaks[(int) ((long) x * peaks.length / width)] * middle);
                canvas.drawLine(x, middle - amplitude, x, middle + amplitude, paint);
            }
        }
    }
}
