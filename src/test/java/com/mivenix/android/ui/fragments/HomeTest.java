/*
 * Robolectric tests of the home tab: the banners and their dots, the order of the section titles,
 * and paging of a section's horizontal card list. tearDown stops the API and releases SmallPages
 * after every test. Each test starts the API itself, because the second one calls SmallPages.use
 * before starting it.
 */
package com.mivenix.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.controls.image.GalleryViewPager;
import com.mivenix.android.ui.fragments.main.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        AppHost.stopApi();
        SmallPages.release();
    }

    @Test
    public void homeShowsBannersAndSectionsAndPagesALongSectionToItsEnd() throws Exception {
        AppHost.startApi();
        MainActivity main = MainScreen.open();
        View home = main.mainFragment.homeFragment.getView();

        GalleryViewPager banners = home.findViewById(R.id.pager);
        // One dot per banner: the dot layout's child count follows the pager's page count of 3.
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.dots_layout)).getChildCount());
        RecyclerView sections = home.findViewById(R.id.recycler_view_home);
        assertEquals(Arrays.asList("New releases", "Free to read", "Picked for you", "Coming soon", "Bundles"),
                Sections.titles(sections));
        assertEquals(3, Sections.cards(sections, "New releases").getAdapter().getItemCount());

        // Seven titles are picked for a signed-out reader: a first page of six, then one more.
        RecyclerView picks = Sections.cards(sections, "Picked for you");
        // Scrolling to the last card of the first page (index 5) asks for the next page; after the
        // settle the count is 7.
        picks.scrollToPosition(picks.getAdapter().getItemCount() - 1);
        AppHost.settle(1000);
        assertEquals(7, picks.getAdapter().getItemCount());

        // Scrolling to the new last card (index 6) must not load more: with all 7 loaded the count
        // stays at 7, so paging stops at the section's end.
        picks.scrollToPosition(6);
        AppHost.settle(1000);
        assertEquals(7, picks.getAdapter().getItemCount());
    }

    @Test
    public void nextPageOfASectionGoesIntoItsOwnRow() throws Exception {
        // Called before startApi; tearDown releases it after the test.
        SmallPages.use();
        AppHost.startApi();
        MainActivity main = MainScreen.open();
        RecyclerView sections = main.mainFragment.homeFragment.getView().findViewById(R.id.recycler_view_home);

        // Three new releases, two a page: the first row asks for its second page at once.
        RecyclerView newReleases = Sections.cards(sections, "New releases");
        // Index 2 is the third card, which exists only once the second page of two has arrived.
        newReleases.scrollToPosition(2);
        AppHost.settle(800);

        assertEquals(3, newReleases.getAdapter().getItemCount());
        TextView third = newReleases.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title_text_view);
        assertEquals("Star Garden: Seeds", third.getText().toString());
        // The titles are unchanged, so the extra page went into the existing row and added no
        // section.
        assertEquals(Arrays.asList("New releases", "Free to read", "Picked for you", "Coming soon", "Bundles"),
                Sections.titles(sections));
    }
}
