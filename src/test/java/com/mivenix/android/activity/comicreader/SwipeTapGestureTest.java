package com.mivenix.android.activity.comicreader;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules by which a finger on a zoomed-in frame becomes a swipe, a hold or nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeTapGestureTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void onlyMostlyHorizontalMovesSwipeAndTheComicsFirstFrameIsAnEdgeThatKeepsTheReaderUsable() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        List<Frame> frames = reader.getCurrentPage().getFrames();
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frames.get(0), null));
        ReaderSession.settled(reader);

        // Vertical and diagonal moves are no swipes.
        ReaderSession.drag(pager, new PointF(160, 60), new PointF(160, 160));
        ReaderSession.settled(reader);
        ReaderSession.drag(pager, new PointF(250, 60), new PointF(150, 160));
        ReaderSession.settled(reader);
        assertEquals(frames.get(0).getFrameKey(), pager.getLastFrame().getFrameKey());

        // Backwards from the comic's first frame there is nothing; the reader still swipes on.
        ReaderSession.drag(pager, 60, 250, 120);
        ReaderSession.settled(reader);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(frames.get(0).getFrameKey(), pager.getLastFrame().getFrameKey());

        // A slow swipe moves on once the finger has gone past half the frame's width, still down.
        long down = SystemClock.uptimeMillis();
        ReaderSession.touch(pager, down, MotionEvent.ACTION_DOWN, 250, 120);
        ReaderSession.touch(pager, down, MotionEvent.ACTION_MOVE, 220, 120);
        ReaderSession.settled(reader);
        assertEquals(frames.get(0).getFrameKey(), pager.getLastFrame().getFrameKey());
        ReaderSession.touch(pager, down, MotionEvent.ACTION_MOVE, 60, 120);
        ReaderSession.settled(reader);
        assertEquals(frames.get(1).getFrameKey(), pager.getLastFrame().getFrameKey());
        ReaderSession.touch(pager, down, MotionEvent.ACTION_UP, 60, 120);
        ReaderSession.settled(reader);
        assertEquals(frames.get(1).getFrameKey(), pager.getLastFrame().getFrameKey());
    }

    @Test
    public void aHoldOnABubbleSavesANoteUnlessTheFingerWandersTenPixelsOrMore() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        Frame frame = reader.getCurrentPage().getFrames().get(1);
        PointF bubble = ReaderSession.pointOf(reader, frame, frame.getBubbles().get(0));
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frame, null));
        ReaderSession.settled(reader);
        String saved = reader.getString(R.string.note_saved);

        // Held after a 12 px move up the bubble: the hold is cancelled.
        ReaderSession.press(pager, bubble, new PointF(bubble.x, bubble.y - 12), 800);
        AppHost.settle(1000);
        assertFalse(ShadowToast.showedToast(saved));

        // Held with a 6 px tremble: saved.
        ReaderSession.press(pager, bubble, new PointF(bubble.x + 6, bubble.y), 800);
        ReaderSession.waitFor(() -> ShadowToast.showedToast(saved), 3000);
    }
}
