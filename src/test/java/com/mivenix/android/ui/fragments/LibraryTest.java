/*
 * Robolectric tests of the library tab, each run between AppHost.startApi and
 * LibraryStart.tearDown. One test signs in through LibraryStart, claims a promo code, orders a
 * preview, opens the first library card and checks the cards the list lays out and the paging
 * counters. The other opens the main screen signed out, selects tab 3 and checks that the sign-in
 * offer replaces the list and starts LoginActivity when tapped.
 */
package com.mivenix.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        LibraryStart.tearDown();
    }

    @Test
    public void theLibraryListsTheAccountsTitlesNewestFirst() throws Exception {
        LibraryStart.signIn();
        LibraryStart.claim("CATFAN");
        LibraryStart.orderPreview("t_cat2");
        MainActivity main = LibraryStart.launch();
        LibraryCards.first(main);
        LibraryFragment library = main.mainFragment.getLibraryFragment();
        RecyclerView list = library.recyclerView;

        // getChildCount counts only the views laid out, so this also checks that all three cards
        // fit on screen at once.
        assertEquals(3, list.getChildCount());
        // The ordered preview is expected on top with a "Preview" ribbon, while the two claimed
        // titles keep "NEW"; the order of the three asserts is the order checked.
        assertCard(list.getChildAt(0), "Captain Cat: Night Sail", "Spanish + English", "Preview");
        assertCard(list.getChildAt(1), "Robot cuisinier", "English + French", "NEW");
        assertCard(list.getChildAt(2), "Captain Cat: The Market", "Spanish + English", "NEW");
        // One page holds them all: the fetch asked for page 0 and stops there.
        assertEquals(1, library.totalPages);
        assertEquals(1, library.nextPage);
    }

    /** A card not downloaded: its title, languages, ribbon and download icon. */
    private static void assertCard(View card, String title, String languages, String ribbon) {
        // Each lookup casts straight to TextView, so a layout that changes one of these views to
        // another type fails with a ClassCastException rather than an assertion message.
        assertEquals(title, ((TextView) card.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals(languages, ((TextView) card.findViewById(R.id.languages_text_view)).getText().toString());
        // The ribbon is checked for VISIBLE before its text, so a hidden ribbon fails here even
        // when its text still matches.
        assertEquals(View.VISIBLE, card.findViewById(R.id.new_ribbon_view).getVisibility());
        assertEquals(ribbon, ((TextView) card.findViewById(R.id.new_ribbon_view)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.download_icon).getVisibility());
        // INVISIBLE is asserted exactly, so a delete button hidden with GONE would fail this
        // check.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.delete_comic_book_button).getVisibility());
    }

    @Test
    public void nobodySignedInSeesTheSignInOffer() throws Exception {
        MainActivity main = LibraryStart.main();
        LibraryStart.selectTab(main, 3);
        LibraryFragment library = main.mainFragment.getLibraryFragment();

        assertEquals(View.VISIBLE, library.notLoggedLayout.getVisibility());
        // assertNotEquals lets the list be either INVISIBLE or GONE when nobody is signed in.
        assertNotEquals(View.VISIBLE, library.recyclerView.getVisibility());
        assertEquals(0, library.adapter.getItemCount());
        library.openSignInButton.performClick();
        // getNextStartedActivity removes the intent it returns; if the click started nothing it
        // returns null and the test ends with a NullPointerException.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
