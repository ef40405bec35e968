/*
 * Drives the read-aloud flow for a comic bubble under Robolectric and checks the result sheet that
 * follows. Each test opens the bubble sheet through BubbleSheetHost. recordAndScore then taps
 * Record, grants the microphone, answers the speech recognizer with the given candidate texts and
 * waits for the result sheet to show. The API host is started before each test and stopped after
 * it. The FfmpegMediaExtractor shadow and its PCM decoder let the app's MediaExtractor read audio
 * files. The tests then check the sheet's title and main button, the audio files written, the
 * share chooser and the pixels the waveform charts draw.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.ComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode is needed for drawsLines: drawing a view into a Bitmap must produce real
 * pixels for its alpha test to mean anything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfmpegMediaExtractor.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultBottomSheetTest {

    @Before
    public void setUp() {
        AppHost.startApi();
        // Robolectric clears registered codecs after each test, so the decoder must be added again
        // in every setUp.
        FfmpegMediaExtractor.installDecoder();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void shareMakesTheLzGramVideoUploadsItThenOpensTheShareChooser() throws Exception {
        BubbleSheetHost.installShareTargets();
        ComicReaderActivity reader = BubbleSheetHost.openBubbleSheet();
        // The bubble's own first-language text is the only candidate, so the reading matches and
        // the sheet offers Share rather than Try again.
        ResultBottomSheet result = recordAndScore(reader, reader.getBottomSheetView().getFirstLangText());

        // On a share-worthy score the main button is Share, and its click leads to a confirmation
        // before storage access is asked for.
        result.mainButton.performClick();
        BubbleSheetHost.tapPositive();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        BubbleSheetHost.grantRequestedPermission(reader);
        // The condition uses peek rather than get, so the chooser stays queued for
        // getNextStartedActivity below; the video is made and uploaded within the 60 s allowed.
        BubbleSheetHost.settleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null, 60000);

        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, and the video travels in that intent's stream
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's provider authority, not a raw file
        // path.
        assertEquals("com.mivenix.android.provider", video.getAuthority());
        // The video was renamed to the key the upload answered with, and that is what is shared.
        File[] videos = IOUtils.getLzGramExternalDir().listFiles();
        // Exactly one file is left in the LzGram folder, so the share step kept no leftover copy
        // beside the renamed one.
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().startsWith("LZ"));
        assertEquals(videos[0].getName(), video.getLastPathSegment());
        assertTrue(videos[0].length() > 0);
    }

    @Test
    public void readingTheBubbleAloudScoresItAndOffersShareWithBothWaveforms() throws Exception {
        ComicReaderActivity reader = BubbleSheetHost.openBubbleSheet();
        BottomSheetView sheet = reader.getBottomSheetView();

        // The recognizer's first guess is wrong; the best of its candidates counts.
        ResultBottomSheet result = recordAndScore(reader, "banana", sheet.getFirstLangText());

        // The first candidate scores low and the second matches exactly; a great-work title shows
        // that the better candidate decided the score.
        assertEquals(reader.getString(R.string.great_work), result.resultTitleTextView.getText().toString());
        assertEquals(reader.getString(R.string.share), result.mainButton.getText().toString());
        File audioDir = IOUtils.getAudioDir(reader);
        // Both encodings of the recording exist after a share-worthy score; the Try again test
        // shows that record.mp3 is not made below the threshold.
        assertTrue(new File(audioDir, "record.mp3").length() > 0);
        assertTrue(new File(audioDir, "record.aac").length() > 0);
        // The charts are drawn only after their data loads, so this polls for up to 15 s until
        // both show samples.
        BubbleSheetHost.settleUntil(() -> drawsLines(reader, R.id.original_chart)
                && drawsLines(reader, R.id.recorded_chart), 15000);
    }

    @Test
    public void belowSevenTenthsTheSheetOffersTryAgainWhichListensAgain() throws Exception {
        ComicReaderActivity reader = BubbleSheetHost.openBubbleSheet();
        BottomSheetView sheet = reader.getBottomSheetView();
        // With only a wrong word heard, the score falls below the 0.7 share threshold.
        ResultBottomSheet result = recordAndScore(reader, "banana");

        assertEquals(reader.getString(R.string.almost_there), result.resultTitleTextView.getText().toString());
        assertEquals(reader.getString(R.string.try_again), result.mainButton.getText().toString());
        // Drawable level 0 here and 10000 at a score of 0.7 show that the image state follows the
        // same threshold as the button.
        assertEquals(0, result.lzGramImage.getDrawable().getLevel());
        // Nothing to share, so the recording is not converted.
        assertFalse(new File(IOUtils.getAudioDir(reader), "record.mp3").exists());
        // Try again hides the sheet and starts the recognizer again, which the next started
        // activity for result confirms.
        result.mainButton.performClick();
        assertFalse(result.isVisible());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(reader).getNextStartedActivityForResult().intent.getAction());

        // A score of exactly 0.7 is good enough to share.
        reader.showResultBottomSheet(sheet.getBubble(), 0.7);
        // The same sheet instance is reused, so its button and image switch in place when a new
        // score is shown.
        assertEquals(reader.getString(R.string.share), result.mainButton.getText().toString());
        assertEquals(10000, result.lzGramImage.getDrawable().getLevel());
    }

    /**
     * Taps Record, allows the microphone, has the recognizer hear the text and waits for the result
     * sheet.
     */
    private static ResultBottomSheet recordAndScore(ComicReaderActivity reader, String... heard) throws Exception {
        // Order matters: the Record tap raises a confirmation, tapPositive accepts it, and only
        // then is the microphone permission requested.
        reader.getBottomSheetView().recordButton.performClick();
        BubbleSheetHost.tapPositive();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        BubbleSheetHost.grantRequestedPermission(reader);
        // answerRecognizer returns the request the app made, so its action, request code and
        // extras can be checked.
        ShadowActivity.IntentForResult request = BubbleSheetHost.answerRecognizer(reader, heard);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(1500, request.requestCode);
        // The app asks the recognizer to hand back its audio as well as its text; those are the
        // recorded samples that get scored and drawn.
        assertTrue(request.intent.getBooleanExtra("android.speech.extra.GET_AUDIO", false));
        ResultBottomSheet result = reader.findViewById(R.id.result_bottom_sheet);
        // The result sheet shows only after scoring finishes, so this waits for up to 30 s.
        BubbleSheetHost.settleUntil(result::isVisible, 30000);
        return result;
    }

    /** Whether the waveform in the chart draws lines, that is has samples to show. */
    private static boolean drawsLines(ComicReaderActivity reader, int chartId) {
        // A missing fragment, a missing view or a size of zero returns false, so settleUntil keeps
        // waiting until layout has run.
        Fragment fragment = reader.getSupportFragmentManager().findFragmentById(chartId);
        View view = fragment == null ? null : fragment.getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        // ARGB_8888 starts fully transparent, so any alpha at the sampled pixel must come from the
        // chart's own drawing.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The view has no background; each column's line crosses the middle.
        return Color.alpha(bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2)) > 0;
    }
}
