/*
 * Checks reading a downloaded title and reopening it where it was left. One test turns to the next
 * page with a drag, leaves, reopens from the title screen and expects the second page. The other
 * leaves the reader zoomed into the first page's last frame and expects to come back zoomed into
 * that same frame.
 */
package com.mivenix.android.activity.comicreader;

import android.app.Application;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Frame;
import com.mivenix.android.storage.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ReadComicTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void readsPageByPageAndReopensAtTheLastPageRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();

        // The package is stored encrypted; its pages were read back with the user's key.
        byte[] stored = Files.readAllBytes(new File(IOUtils.getComicFullDir(app), "t_market/1/page.json").toPath());
        // Only the first byte is checked: a page stored as plain JSON would begin with '{'.
        assertNotEquals('{', stored[0]);
        assertEquals("t_market_p1", reader.getCurrentPage().getPageKey());
        assertEquals(3, reader.getCurrentPage().getFrames().size());
        assertNotNull(pager.getImageView().getDrawable());
        assertEquals("Día de mercado", reader.getSupportActionBar().getTitle());
        // The subtitle is the pages label followed by current/total, here page 1 of 3.
        assertEquals(app.getString(R.string.pages_comic_reader) + " 1/3", reader.getSupportActionBar().getSubtitle());

        // A leftward drag from x 280 to x 40 turns to the next page.
        ReaderSession.drag(pager, 280, 40, 240);
        AppHost.settle(800);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("t_market_p2", reader.getCurrentPage().getPageKey());
        assertEquals(app.getString(R.string.pages_comic_reader) + " 2/3", reader.getSupportActionBar().getSubtitle());

        // The reader is backed out of and destroyed before reopening, so the position has to come
        // from what the app stored, not from the live activity.
        ReaderSession.leave();
        FullComicReaderActivity again = ReaderSession.openFromTitleScreen();
        // Item 1, the second page, is where the first reader was left.
        assertEquals(1, again.getViewPager().getCurrentItem());
        assertEquals("t_market_p2", again.getCurrentPage().getPageKey());
    }

    @Test
    public void leftZoomedIntoAFrameTheReaderReopensZoomedIntoIt() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        Frame last = reader.getCurrentPage().getFrames().get(2);
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, last, null));
        ReaderSession.settled(reader);

        ReaderSession.leave();
        FullComicReaderActivity again = ReaderSession.openFromTitleScreen();
        // The zoom is restored some time after opening, so it is waited for up to 3000 ms rather
        // than asserted at once.
        ReaderSession.waitFor(() -> again.getViewPager().isZoomedIn(), 3000);
        assertEquals(last.getFrameKey(), again.getViewPager().getLastFrame().getFrameKey());
    }
}
