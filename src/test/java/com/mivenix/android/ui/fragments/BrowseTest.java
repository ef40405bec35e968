/*
 * Robolectric test of the main screen's browse tab. It selects main tab 1 and finds the
 * BrowseTabbedFragment among the activity's fragments. It then reads section titles, rows and card
 * lists through the Sections helper, for each page in the browse fragment's child fragment
 * manager. The API is started before and stopped after each test.
 */
package com.mivenix.android.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.main.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** On a tall phone screen, so that every section row of a browse page is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BrowseTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void browseTabShowsTheCatalogueSectionsOfEachTab() throws Exception {
        MainActivity main = MainScreen.open();
        // Tab 1 is browse (1 browse, 2 home, 3 library, 4 account, as LibraryStart.selectTab lists
        // them); the settle lets the fragment and its pages load.
        main.mainFragment.tabs.getTabAt(1).select();
        AppHost.settle(1500);
        BrowseTabbedFragment browse = browseFragment(main);

        TabLayout tabs = browse.getView().findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Levels", tabs.getTabAt(2).getText().toString());
        // Tab 0's page is already laid out after the first settle, so its titles are read without
        // selecting it.
        assertEquals(Arrays.asList("New releases", "Coming soon", "All titles"), sectionTitles(browse, 0));

        // Selecting tab 2 and settling lets its page create its view; sections() would fail on a
        // page with a null view.
        tabs.getTabAt(2).select();
        AppHost.settle(300);
        RecyclerView levels = sections(browse, 2);
        assertEquals(Arrays.asList("Beginner", "Intermediate", "Advanced"), Sections.titles(levels));
        ProgressBar rating = Sections.row(levels, "Advanced").findViewById(R.id.rating_bar);
        assertEquals(3, rating.getProgress());

        // All eight titles: a first page of six, then the rest.
        RecyclerView all = Sections.cards(sections(browse, 0), "All titles");
        // Scrolling to the last loaded card asks for the next page; after the settle the count
        // goes from 6 to 8.
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        AppHost.settle(1000);
        assertEquals(8, all.getAdapter().getItemCount());
    }

    private static BrowseTabbedFragment browseFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowseTabbedFragment) {
                return (BrowseTabbedFragment) fragment;
            }
        }
        // Raised as an AssertionError so a screen with no BrowseTabbedFragment fails the test with
        // a clear message.
        throw new AssertionError("no browse tab");
    }

    private static List<String> sectionTitles(BrowseTabbedFragment browse, int tab) {
        return Sections.titles(sections(browse, tab));
    }

    /** The section list of the browse page at the given tab. */
    private static RecyclerView sections(BrowseTabbedFragment browse, int tab) {
        // Relies on the child fragment manager listing pages in tab order, and on the page at that
        // index having a view; a page the pager never created gives an index error or a null view.
        List<Fragment> pages = browse.getChildFragmentManager().getFragments();
        return pages.get(tab).getView().findViewById(R.id.recycler_view);
    }
}
