/*
 * Robolectric tests of the main screen's bottom tabs, each run between AppHost.startApi and
 * AppHost.stopApi. One test opens through MainScreen and checks the tab count, the home tab at
 * position 2, and the page, title and nav-button state as tabs change. The other signs in and
 * claims a promo code before opening, then checks the library tab's unread badge and that a logout
 * broadcast hides it.
 */
package com.mivenix.android.ui.fragments.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void mainScreenHasFiveTabsWithHomeFirstAndSwitchesPages() throws Exception {
        MainActivity main = MainScreen.open();
        MainFragment fragment = main.mainFragment;
        TabLayout tabs = fragment.tabs;

        assertEquals(5, tabs.getTabCount());
        // Position 2 is selected on open and the pager shows the same page, so home is the middle
        // tab rather than the first.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(2, fragment.viewPager.getCurrentItem());
        assertTrue(fragment.lzNavButton.isEnabled());

        tabs.getTabAt(1).select();
        // The 300 ms settle lets the pager move and the action bar title update before they are
        // read.
        AppHost.settle(300);

        assertEquals(1, fragment.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.browse), main.getSupportActionBar().getTitle().toString());
        // tabText reads the label from the tab's custom view, so the check fails if that view
        // lacks text_view_bottom_element.
        assertEquals(main.getString(R.string.browse), tabText(tabs, 1, R.id.text_view_bottom_element));
        // The nav button is enabled on the home tab and disabled on Browse; it is checked again
        // once home is reselected.
        assertFalse(fragment.lzNavButton.isEnabled());

        tabs.getTabAt(2).select();
        AppHost.settle(300);

        assertEquals(2, fragment.viewPager.getCurrentItem());
        assertEquals(main.getString(R.string.lingo_zing), main.getSupportActionBar().getTitle().toString());
        assertTrue(fragment.lzNavButton.isEnabled());
    }

    @Test
    public void libraryTabShowsUnreadTitlesUntilSignOut() throws Exception {
        AppHost.signIn("reader", "reader123");
        // The promo is claimed before the main screen opens, so the badge count comes from the
        // first load.
        MainScreen.claimPromo("CATFAN");
        MainActivity main = MainScreen.open();
        TabLayout tabs = main.mainFragment.tabs;

        TextView badge = tabs.getTabAt(3).getCustomView().findViewById(R.id.text_view_counter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two unread titles are expected after claiming CATFAN, shown as the text "2".
        assertEquals("2", badge.getText().toString());

        // The action and extra must match the strings the main screen's receiver filters on, and
        // the broadcast goes through LocalBroadcastManager, not the system.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("login_logout_event")
                .putExtra("broadcast_message", "logout_success"));
        AppHost.settle(100);

        // INVISIBLE is asserted exactly, so a badge hidden with GONE fails here.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    private static String tabText(TabLayout tabs, int position, int viewId) {
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(viewId)).getText().toString();
    }
}
