/*
 * Checks the two audio conversions end to end. A real one-second recording must become an MP3 and
 * then an AAC, each written next to its input under the input's base name. Input that is not audio
 * must fail without leaving an MP3 behind. The converter reports only through its callback, so a
 * helper turns that callback into a value the test can check.
 */
package com.mivenix.android.audio;

import android.content.Context;

import com.mivenix.android.activity.comicreader.bottom_sheet.FfmpegMediaExtractor;
import com.mivenix.android.audio.callback.IConvertCallback;
import com.mivenix.android.audio.model.AudioFormat;
import com.mivenix.android.storage.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static com.mivenix.android.activity.comicreader.bottom_sheet.BubbleSheetHost.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The conversions a good recording goes through before its result is shown: the recognizer's 3GP
 * to MP3, then the MP3 to AAC, each written beside its input.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAudioConverterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Converts and waits for the callback; returns the converted file, or the failure. */
    private Object convert(File file, AudioFormat format) {
        // Holds either the converted File or the Exception. An atomic reference is used so a value
        // set from a callback on another thread is seen by the polling lambda.
        AtomicReference<Object> outcome = new AtomicReference<>();
        new AndroidAudioConverter().setFile(file).setFormat(format).setCallback(new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                outcome.set(convertedFile);
            }

            @Override
            public void onFailure(Exception error) {
                outcome.set(error);
            }
        }).convert(context);
        // The converter may finish on background threads, so the looper is run until one of the
        // two callbacks has stored an outcome, with 20000 as the limit.
        settleUntil(() -> outcome.get() != null, 20000);
        return outcome.get();
    }

    @Test
    public void aRecordingBecomesAnMp3ThenAnAacBesideIt() throws Exception {
        File recording = new File(IOUtils.getAudioDir(context), "record.3gp");
        // Uses FFmpeg's lavfi source to synthesise a one-second sine tone, encodes it as AAC into
        // the .3gp path, and overwrites any earlier file with -y.
        FfmpegMediaExtractor.Ffmpeg.run("-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac",
                recording.getPath());

        // If the conversion failed, the outcome is an Exception and this cast throws, so the
        // failure shows up here.
        File mp3 = (File) convert(recording, AudioFormat.MP3);
        File aac = (File) convert(mp3, AudioFormat.AAC);

        // The output keeps the input's base name and directory and only the extension changes, so
        // record.3gp gives record.mp3.
        assertEquals(new File(recording.getParent(), "record.mp3"), mp3);
        assertEquals(new File(recording.getParent(), "record.aac"), aac);
        byte[] mp3Head = Files.readAllBytes(mp3.toPath());
        // The MP3 must begin with an ID3 tag header.
        assertEquals("ID3", new String(mp3Head, 0, 3, "US-ASCII"));
        byte[] aacHead = Files.readAllBytes(aac.toPath());
        // An ADTS frame header: 12 sync bits.
        assertEquals(0xFF, aacHead[0] & 0xFF);
        // 0xFF gives eight sync bits and the top four bits of the second byte give four more,
        // twelve in all.
        assertEquals(0xF0, aacHead[1] & 0xF0);
    }

    @Test
    public void aFileThatIsNoAudioFailsAndLeavesNoOutput() throws Exception {
        File recording = new File(IOUtils.getAudioDir(context), "record.3gp");
        // These nine ASCII bytes replace any recording an earlier test left at the same path, so
        // the converter sees no audio at all.
        Files.write(recording.toPath(), "not audio".getBytes("US-ASCII"));

        Object outcome = convert(recording, AudioFormat.MP3);

        assertTrue(outcome instanceof Exception);
        // A failed conversion must not leave a partial record.mp3 next to the input.
        assertFalse(new File(recording.getParent(), "record.mp3").exists());
    }
}
