/*
 * Opens the reader on a claimed, downloaded title through ReaderSession and taps the first bubble
 * of the second frame. It checks that the bottom sheet shows the bubble's Spanish and English
 * texts and that the bubble's normal-pace clip plays. The replay and slow buttons then each play a
 * clip again, so three clips play in all.
 */
package com.mivenix.android.activity.comicreader;

import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BubbleSheetTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void tapOnABubbleShowsBothTextsAndPlaysItsAudioWhichReplaysNormalAndSlow() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        BottomSheetView sheet = reader.getBottomSheetView();
        Frame frame = reader.getCurrentPage().getFrames().get(1);
        Bubble bubble = frame.getBubbles().get(0);

        // pointOf maps the bubble's centre from page coordinates onto the pager, so the tap lands
        // on the bubble and not merely inside the frame.
        ReaderSession.tap(reader.getViewPager(), ReaderSession.pointOf(reader, frame, bubble));
        assertTrue(sheet.isVisible());
        assertEquals("Voy al mercado.", sheet.getFirstLangText());
        assertEquals("I am going to the market.", ((TextView) reader.findViewById(R.id.second_lang_text)).getText().toString());
        assertPlaying("1/audio_normal/ES/" + bubble.getBubbleKey());

        // The sheet's buttons take one click per frame.
        AppHost.settle(100);
        reader.findViewById(R.id.replay_button).performClick();
        assertPlaying("1/audio_normal/ES/" + bubble.getBubbleKey());
        AppHost.settle(100);
        reader.findViewById(R.id.slow_play_button).performClick();
        assertPlaying("1/audio_slow/ES/" + bubble.getBubbleKey());
        // Three clips: the tap, the replay and the slow play; claimTitle clears the played list,
        // so clips from earlier sessions do not count.
        assertEquals(3, ReaderSession.played().size());
    }

    /**
     * Compares the reader player's current source with the decrypted file path that clip builds,
     * and requires it to be playing, not just prepared.
     */
    private static void assertPlaying(String clip) {
        assertEquals(ReaderSession.clip(clip), ReaderSession.audio().getDataSource());
        assertTrue(ReaderSession.audio().isReallyPlaying());
    }
}
