/*
 * Checks lz play, which reads the page's bubbles out in turn and moves on frame by frame. It
 * starts from the sheet button and stops on a tap. Two- and three-finger taps toggle it, and three
 * fingers choose the slow pace. A second toggle within 100 ms is ignored. ReaderSession.played
 * records each clip given to a media player in order, which is how the test sees the reading
 * order.
 */
package com.mivenix.android.activity.comicreader;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LzPlayTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void lzPlayReadsTheFramesOutOneAfterAnotherFromTheSheetOrWithTwoAndThreeFingers() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        List<Frame> frames = reader.getCurrentPage().getFrames();
        // b1 and b2 are the first frame's two bubbles and b3 is the second frame's first bubble,
        // the order in which lz play is expected to read them.
        String b1 = frames.get(0).getBubbles().get(0).getBubbleKey();
        String b2 = frames.get(0).getBubbles().get(1).getBubbleKey();
        String b3 = frames.get(1).getBubbles().get(0).getBubbleKey();
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frames.get(0), frames.get(0).getBubbles().get(0)));
        ReaderSession.settled(reader);

        // From the sheet: each bubble's audio, a pause, the next bubble, then the next frame's.
        reader.findViewById(R.id.lz_play_button).performClick();
        assertTrue(pager.isInLzAnimationMode());
        // Allows up to 12 seconds, since each clip lasts a second in the media info claimTitle
        // sets and pauses come between bubbles.
        ReaderSession.waitFor(() -> ReaderSession.played().contains(ReaderSession.clip("1/audio_normal/ES/" + b3)), 12000);
        // b1 appears twice: once from the tap that opened the sheet on it, then again as the first
        // bubble lz play reads.
        assertEquals(Arrays.asList(ReaderSession.clip("1/audio_normal/ES/" + b1), ReaderSession.clip("1/audio_normal/ES/" + b1),
                ReaderSession.clip("1/audio_normal/ES/" + b2), ReaderSession.clip("1/audio_normal/ES/" + b3)),
                ReaderSession.played());
        assertEquals(frames.get(1).getFrameKey(), pager.getLastFrame().getFrameKey());

        // A tap stops it.
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frames.get(1), null));
        assertFalse(pager.isInLzAnimationMode());
        AppHost.settle(1000);

        // Two fingers start it again at normal pace, three stop it, and three more start it slowly.
        ReaderSession.fingersTap(pager, 2);
        ReaderSession.waitFor(pager::isInLzAnimationMode, 2000);
        // At normal pace the latest clip is the normal one for whichever bubble the sheet shows
        // now.
        assertEquals(ReaderSession.clip("1/audio_normal/ES/" + sheetBubble(reader)), last());
        ReaderSession.fingersTap(pager, 3);
        ReaderSession.waitFor(() -> !pager.isInLzAnimationMode(), 2000);
        AppHost.settle(1000);
        ReaderSession.fingersTap(pager, 3);
        ReaderSession.waitFor(pager::isInLzAnimationMode, 2000);
        // After the second three-finger tap the latest clip is waited for, until it comes from
        // audio_slow for the sheet's current bubble.
        ReaderSession.waitFor(() -> last().equals(ReaderSession.clip("1/audio_slow/ES/" + sheetBubble(reader))), 2000);

        // Taps in quick succession count once: two stop it only once, so it stays stopped.
        ReaderSession.fingersTap(pager, 2);
        // The two taps are only 100 ms apart, close enough for the second to be ignored.
        AppHost.settle(100);
        ReaderSession.fingersTap(pager, 2);
        AppHost.settle(1000);
        // Still stopped after a second; had both taps counted, the second would have started it
        // again.
        assertFalse(pager.isInLzAnimationMode());
    }

    private static String sheetBubble(FullComicReaderActivity reader) {
        return reader.getBottomSheetView().getBubble().getBubbleKey();
    }

    /**
     * The most recent clip; this throws IndexOutOfBoundsException if nothing has played yet.
     */
    private static DataSource last() {
        List<DataSource> played = ReaderSession.played();
        return played.get(played.size() - 1);
    }
}
