/*
 * Checks frame-by-frame reading in the reader. A tap on a frame zooms into it, and leftward drags
 * step through the page's frames and then on to the next page's first frame. A rightward drag goes
 * back to the previous page's last frame. A tap on the zoomed frame zooms back out.
 */
package com.mivenix.android.activity.comicreader;

import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameZoomTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void tapZoomsIntoAFrameAndSwipesGoFrameByFrameThenToTheNextPage() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        List<Frame> frames = reader.getCurrentPage().getFrames();

        // A null bubble aims at the frame's horizontal centre, 10 page units above its bottom
        // edge.
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frames.get(0), null));
        ReaderSession.settled(reader);
        assertTrue(pager.isZoomedIn());
        assertEquals(frames.get(0).getFrameKey(), pager.getLastFrame().getFrameKey());

        for (int i = 1; i < frames.size(); i++) {
            // Dragging from x 250 to x 60 at height 240 is a leftward swipe, which moves forward
            // one frame.
            ReaderSession.drag(pager, 250, 60, 240);
            ReaderSession.settled(reader);
            assertEquals(frames.get(i).getFrameKey(), pager.getLastFrame().getFrameKey());
        }
        // Past the last frame the next page opens on its first frame.
        ReaderSession.drag(pager, 250, 60, 240);
        ReaderSession.settled(reader);
        // Item 1 is the second page, and the pager stays zoomed in on that page's first frame.
        assertEquals(1, pager.getCurrentItem());
        Frame next = reader.getCurrentPage().getFrames().get(0);
        assertEquals(next.getFrameKey(), pager.getLastFrame().getFrameKey());
        assertTrue(pager.isZoomedIn());

        // Back towards the start: the previous page opens on its last frame.
        ReaderSession.drag(pager, 60, 250, 240);
        ReaderSession.settled(reader);
        assertEquals(0, pager.getCurrentItem());
        // frames.get(2) is the last frame of the first page, which ReadComicTest shows has three
        // frames.
        assertEquals(frames.get(2).getFrameKey(), pager.getLastFrame().getFrameKey());

        // A tap on the frame already zoomed into toggles the zoom off.
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frames.get(2), null));
        ReaderSession.settled(reader);
        assertFalse(pager.isZoomedIn());
    }
}
