/*
 * Checks the coach-mark overlays on the main screen, the title screens, the reader and the demo
 * reader. Each overlay is expected to appear by itself on first use, and afterwards only from Help
 * or a menu item. LibraryStart handles sign-in, launching, opening titles and Help, and Screens
 * waits for activities and conditions. Overlay finds the overlay on an activity's window, reads
 * its labels and taps its buttons. tearDown hands cleanup to LibraryStart.
 */
package com.mivenix.android.ui.tutoshowcase;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.ui.DemoComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.LibraryStart;
import com.mivenix.android.ui.fragments.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoachMarksTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        LibraryStart.tearDown();
    }

    @Test
    public void theMainScreenShowsItsCoachMarksOnceThenAgainFromHelp() throws Exception {
        MainActivity main = LibraryStart.main();
        String library = main.getString(R.string.tap_to_open_your_book_library);
        // The first coach mark points at the library. Next moves on to the home-screen mark, and
        // Got it closes the overlay.
        Overlay.awaitShows(main, library);
        Overlay.tap(main, main.getString(R.string.next));
        Overlay.awaitShows(main, main.getString(R.string.tap_zing_to_go_back_to_home_screen));
        Overlay.tap(main, main.getString(R.string.got_it));
        assertNull(Overlay.of(main));

        // The next start of the app shows none; Help in the drawer shows them again.
        main.finish();
        // Runs the looper briefly so the finish takes effect before the app is launched again.
        Screens.settle(100);
        MainActivity again = LibraryStart.launch();
        // A full second of looper time gives the overlay a chance to appear if it would. A null
        // result then shows the marks are shown only once.
        Screens.settle(1000);
        assertNull(Overlay.of(again));
        // Help in the drawer brings the first mark back.
        LibraryStart.help(again);
        Overlay.awaitShows(again, library);
    }

    @Test
    public void theFirstTitleShowsItsCoachMarksOnceAndHelpPointsAtBuyingUnlessTheTitleIsOwned() throws Exception {
        LibraryStart.signIn();
        // The account signs in and claims WELCOME before launch. After that, t_market is expected
        // to count as owned and t_cat1 as not owned.
        LibraryStart.claim("WELCOME");
        LibraryStart.launch();

        // The first title opened shows them by itself.
        Activity notOwned = LibraryStart.openTitle("t_cat1");
        String buy = notOwned.getString(R.string.tap_to_purchase_full_book);
        Overlay.awaitShows(notOwned, buy);
        // The buy mark and the free-preview mark appear together in one overlay.
        assertTrue(Overlay.shows(notOwned, notOwned.getString(R.string.tap_to_read_free_preview)));
        Overlay.tap(notOwned, notOwned.getString(R.string.next));
        Overlay.awaitShows(notOwned, notOwned.getString(R.string.tap_cover_to_see_page_previews));
        // Back closes the overlay without going through its buttons.
        notOwned.onBackPressed();
        assertNull(Overlay.of(notOwned));
        LibraryStart.help(notOwned);
        // Help on a title that is not owned shows the buy mark again.
        Overlay.awaitShows(notOwned, buy);
        notOwned.onBackPressed();

        // The next one doesn't, until Help.
        Activity owned = LibraryStart.openTitle("t_market");
        // This is the second title opened, so no overlay should appear by itself even after a
        // second of looper time.
        Screens.settle(1000);
        assertNull(Overlay.of(owned));
        LibraryStart.help(owned);
        Overlay.awaitShows(owned, owned.getString(R.string.tap_to_start_or_continue_reading));
        assertTrue(Overlay.shows(owned, owned.getString(R.string.tap_cover_to_see_page_previews)));
        // For an owned title, Help points at reading instead of buying.
        assertFalse(Overlay.shows(owned, buy));
    }

    @Test
    public void theReaderShowsItsCoachMarksOnceThenAgainFromHelp() throws Exception {
        LibraryStart.mainSignedIn();
        Activity title = LibraryStart.openTitle("t_cat1");
        title.findViewById(R.id.preview_button).performClick();
        // The preview click starts the reader, which Screens.awaitNext waits for.
        Activity reader = Screens.awaitNext(30000, 500);
        String zoom = reader.getString(R.string.coach_mark_tap_panel_to_zoom);
        Overlay.awaitShows(reader, zoom);
        Overlay.tap(reader, reader.getString(R.string.next));
        Overlay.awaitShows(reader, reader.getString(R.string.coach_mark_swipe_to_turn_page));
        Overlay.tap(reader, reader.getString(R.string.got_it));
        assertNull(Overlay.of(reader));

        // Read again from the title screen: no coach marks, until Help in the reader's drawer.
        reader.finish();
        Screens.settle(100);
        // Waits until no dialog shows on the title screen before the preview is tapped again.
        Screens.await("the title's library entry", () -> LibraryStart.dialog() == null, 10000);
        title.findViewById(R.id.preview_button).performClick();
        Activity again = Screens.awaitNext(10000, 1500);
        // The reader opened a second time must not show the zoom mark unprompted.
        assertFalse(Overlay.shows(again, zoom));
        LibraryStart.help(again);
        Overlay.awaitShows(again, zoom);
    }

    @Test
    public void theDemoReaderShowsItsCoachMarksEachTimeAndFromItsMenu() throws Exception {
        MainActivity main = LibraryStart.main();
        Overlay.awaitShows(main, main.getString(R.string.tap_to_open_your_book_library));
        // Back closes the main screen's coach marks so the banners can be reached.
        main.onBackPressed();
        // The home screen's second banner shows the demo comic.
        ViewPager banners = main.findViewById(R.id.pager);
        // Page 1 only exists once the adapter holds at least two pages.
        Screens.await("the banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 1, 10000);
        // Without smooth scrolling, page 1 becomes current at once, and the brief settle lays it
        // out.
        banners.setCurrentItem(1, false);
        Screens.settle(100);
        bannerPage(banners, 1).findViewById(R.id.image_view).performClick();
        Screens.await("the Wi-Fi question", () -> LibraryStart.dialog() != null, 10000);
        // The positive answer to the Wi-Fi question lets the demo load and its reader start.
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        Activity demo = Screens.awaitNext(30000, 500);
        assertTrue(demo instanceof DemoComicReaderActivity);

        String zoom = demo.getString(R.string.coach_mark_tap_panel_to_zoom);
        Overlay.awaitShows(demo, zoom);
        Overlay.tap(demo, demo.getString(R.string.next));
        Overlay.tap(demo, demo.getString(R.string.got_it));
        assertNull(Overlay.of(demo));
        ((Toolbar) demo.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.show_coach_marks, 0);
        // The toolbar's show-coach-marks item brings the demo's marks back after they were closed.
        Overlay.awaitShows(demo, zoom);
    }

    /** The page a view pager shows for an adapter position. */
    private static View bannerPage(ViewPager pager, int position) {
        // A ViewPager's children are not kept in adapter order, so each child's LayoutParams is
        // read for the adapter position it holds. The position field is not public and is read by
        // reflection.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        // Reached when no laid-out child holds that position.
        throw new AssertionError("no page at " + position);
    }
}
