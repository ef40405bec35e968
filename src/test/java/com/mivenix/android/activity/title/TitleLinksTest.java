package com.mivenix.android.activity.title;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.mivenix.android.R;
import com.mivenix.android.activity.title.result.GenreResultActivity;
import com.mivenix.android.activity.title.result.PublisherResultActivity;
import com.mivenix.android.activity.title.result.SeriesResultActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.SmallPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleLinksTest {

    @Before
    public void setUp() throws Exception {
        SmallPages.use();
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
        SmallPages.release();
    }

    @Test
    public void genrePublisherAndSeriesLinksListTheirTitlesPageByPage() throws Exception {
        TitleActivity title = TitleScreen.fromHome(1);

        // Comedy: four titles, two a page.
        TitleScreen.tapLink(title.genresTextView, "Comedy");
        // follow returns null when the tap started no activity, so the instanceof check below
        // fails instead of a cast throwing.
        Activity genre = AppHost.follow(1500);
        assertTrue(genre instanceof GenreResultActivity);
        assertEquals("Genre \"Comedy\"", ((GenreResultActivity) genre).getSupportActionBar().getTitle().toString());
        assertEquals(4, loadAll(genre));

        TitleScreen.tapLink(title.publisherTextView, "Nova Press");
        Activity publisher = AppHost.follow(1500);
        assertTrue(publisher instanceof PublisherResultActivity);
        assertEquals(4, loadAll(publisher));

        // The taps go to the first title activity. It is still usable after the result activities
        // are started, because the test drives each activity directly.
        TitleScreen.tapLink(title.seriesTextView, "Captain Cat");
        Activity series = AppHost.follow(1500);
        assertTrue(series instanceof SeriesResultActivity);
        assertEquals(2, loadAll(series));
    }

    /** Scrolls the result grid to its end until no more titles come; the count of titles. */
    private static int loadAll(Activity results) {
        RecyclerView grid = results.findViewById(R.id.recycler_view);
        int count;
        // Trace for four titles at two a page: the count is 2, so the grid scrolls to 1 and the
        // settle delivers page two, making 4. The loop repeats, scrolls to 3, nothing new arrives,
        // and 4 is returned.
        do {
            count = grid.getAdapter().getItemCount();
            grid.scrollToPosition(count - 1);
            // The main looper runs in step with real time, so the background page fetch can finish
            // and its result can reach the adapter before the count is compared.
            AppHost.settle(800);
        } while (grid.getAdapter().getItemCount() != count);
        return count;
    }
}
