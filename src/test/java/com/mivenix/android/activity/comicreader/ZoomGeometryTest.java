/*
 * In landscape, checks frame zoom against values worked out here from the comic page's units.
 * Tapping frame 1 must zoom by 0.8 times the tighter of the pager-to-frame ratios. Bubble hit
 * tests must use the zoomed position: 3 px inside the bubble's bottom edge hits it and 3 px below
 * misses it. A hold at the bubble's centre must then save a note.
 */
package com.mivenix.android.activity.comicreader;

import android.graphics.PointF;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Frame zoom on a landscape phone, where the page is shown at the pager's height and a frame, far
 * narrower than the pager, is enlarged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ZoomGeometryTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void aTappedFrameIsCentredAtEightyPercentOfItsTighterSideAndItsBubblesAreHitWhereTheyAppear() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        Frame frame = reader.getCurrentPage().getFrames().get(1);
        Bubble bubble = frame.getBubbles().get(0);
        // Comic page units per displayed image pixel, from the page height over the shown image
        // height.
        float unitsPerPx = reader.getComicPageHeight() / pager.getImageHeight();
        // Frame size in pixels is its size in units divided by unitsPerPx. For example, ratios of
        // 5 across and 2 down give min 2 and zoom 1.6.
        float zoom = 0.8f * Math.min(pager.getWidth() / (frame.getWidth() / unitsPerPx),
                pager.getHeight() / (frame.getHeight() / unitsPerPx));
        // Makes sure this geometry really enlarges the frame, so the checks below test a zoomed
        // layout.
        assertTrue(zoom > 1.5f);

        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frame, null));
        ReaderSession.settled(reader);
        assertTrue(pager.isZoomedIn());
        // Compared within 0.01 of the expected factor.
        assertEquals(zoom, reader.getZoomAnimationHelper().getZoomFactor(), 0.01f);

        // The frame's centre is now the pager's; the bubble is zoom times as far from it and as big.
        float scale = zoom / unitsPerPx;
        // Bubble coordinates are relative to the frame, so its centre's offset from the frame
        // centre, times scale (units to zoomed pixels), is added to the pager centre.
        PointF seen = new PointF(
                pager.getWidth() / 2f + (bubble.getLeft() + bubble.getWidth() / 2f - frame.getWidth() / 2f) * scale,
                pager.getHeight() / 2f + (bubble.getTop() + bubble.getHeight() / 2f - frame.getHeight() / 2f) * scale);
        float bottom = pager.getHeight() / 2f + (bubble.getTop() + bubble.getHeight() - frame.getHeight() / 2f) * scale;
        // The bubble's bottom edge in zoomed pixels decides the hit: 3 px above it hits, 3 px
        // below finds no bubble.
        assertEquals(bubble.getBubbleKey(), pager.isBubbleClicked(seen.x, bottom - 3).getBubbleKey());
        assertNull(pager.isBubbleClicked(seen.x, bottom + 3));
        ReaderSession.press(pager, seen, seen, 600);
        ReaderSession.waitFor(() -> ShadowToast.showedToast(reader.getString(R.string.note_saved)), 3000);
    }
}
