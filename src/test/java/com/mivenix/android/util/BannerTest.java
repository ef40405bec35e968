/*
 * Checks what the home screen's banners open: a browse section, the walkthrough, and the demo
 * reader whose last page offers sign-up. Each test opens the main screen through MainScreen,
 * clicks a banner, and reads the resulting intent from the shadow application's started-activity
 * queue. Section links target MainActivity, which is already on top. The tests therefore hand the
 * link to it through Instrumentation.callActivityOnNewIntent, which imitates how the system would
 * deliver it. Two helpers find the banner page in view and the browse fragment.
 */
package com.mivenix.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.WalkthroughActivity;
import com.mivenix.android.activity.comicreader.ui.DemoComicReaderActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.BrowseTabbedFragment;
import com.mivenix.android.ui.fragments.main.MainScreen;
import com.mivenix.android.ui.login.AccountHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void sectionBannerOpensItsBrowseSection() throws Exception {
        MainActivity main = MainScreen.open();

        main.findViewById(R.id.banner2_image_view).performClick();
        AppHost.settle(100);
        // getNextStartedActivity removes the intent from the queue, unlike
        // peekNextStartedActivity.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("/section/browse_more", link.getData().getPath());
        // MainActivity is on top already: the link comes back to it as a new intent.
        new Instrumentation().callActivityOnNewIntent(main, link);
        // Runs the looper long enough for the new intent to switch tabs.
        AppHost.settle(300);

        // The path /section/browse_more is expected to select main tab 1 and, within browse, tab
        // 3, which is labelled More.
        assertEquals(1, main.mainFragment.tabs.getSelectedTabPosition());
        TabLayout browseTabs = browseTab(main).getView().findViewById(R.id.tabs);
        assertEquals(3, browseTabs.getSelectedTabPosition());
        assertEquals("More", browseTabs.getTabAt(3).getText().toString());
    }

    @Test
    public void sectionLinkArrivingBeforeTheMainScreenIsOpenedOnceItShows() throws Exception {
        MainScreen.passFirstRun();
        // Sets up a start at which a first-start prompt shows in place of the main fragment.
        AppHost.passFirstRun(false);
        MainActivity main = (MainActivity) AccountHost.openMain();
        // The first-start prompt stands where the main screen will be.
        assertNull(main.mainFragment);

        // The link arrives while mainFragment is still null. The test then checks it is kept and
        // applied after the prompt closes.
        new Instrumentation().callActivityOnNewIntent(main, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://section.mivenix.example/section/browse_more")));
        // Dismissing the prompt with Later, plus 1.5 s of looper time, lets the main fragment
        // appear and take the pending link.
        AccountHost.content(main).getView().findViewById(R.id.later_button).performClick();
        AppHost.settle(1500);

        assertEquals(1, main.mainFragment.tabs.getSelectedTabPosition());
        TabLayout browseTabs = browseTab(main).getView().findViewById(R.id.tabs);
        assertEquals(3, browseTabs.getSelectedTabPosition());
    }

    @Test
    public void onboardingBannerShowsTheWalkthrough() throws Exception {
        MainActivity main = MainScreen.open();

        main.findViewById(R.id.banner3_image_view).performClick();
        // Lets the click's debounce end, as the next tap's would.
        AppHost.settle(100);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void seeInActionBannerFetchesTheDemoWhoseLastPageOffersSignUp() throws Exception {
        MainActivity main = MainScreen.open();
        ViewPager banners = main.findViewById(R.id.pager);
        // Switches to banner 1 without animation, so its page sits at the scroll position that
        // currentBanner matches.
        banners.setCurrentItem(1, false);
        AppHost.settle(100);

        currentBanner(banners).performClick();
        // The demo is prepared and downloaded before its reader starts, so this step allows up to
        // 30 s and answers the Wi-Fi question on the way.
        awaitStartedActivity(30000);

        Activity reader = AppHost.follow(2000);
        // Including the activity in the message shows what started instead when the check fails.
        assertTrue(String.valueOf(reader), reader instanceof DemoComicReaderActivity);
        // The demo's three pages, then the sign-up page.
        ViewPager pages = reader.findViewById(R.id.view_pager);
        assertEquals(4, pages.getAdapter().getCount());
        // With 4 pages, the sign-up page is at index 3.
        int last = pages.getAdapter().getCount() - 1;
        pages.setCurrentItem(last, false);
        AppHost.settle(300);
        View signUp = reader.findViewById(R.id.create_account_button);
        assertNotNull(signUp);
        signUp.performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterUserDataActivity.class.getName(), next.getComponent().getClassName());
        // Sign-up starts the registration screen and finishes the demo reader.
        assertTrue(reader.isFinishing());
    }

    /**
     * Runs the looper until the app starts an activity, answering Yes when it asks whether to
     * download without Wi-Fi; the demo's package is made and downloaded meanwhile.
     */
    private static void awaitStartedActivity(long maxMs) {
        // Times its wait by the wall clock, not looper time, and stops at maxMs even if nothing
        // started. Peeking leaves the intent in the queue for the next step.
        long t0 = System.currentTimeMillis();
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && System.currentTimeMillis() - t0 < maxMs) {
            AppHost.settle(250);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog keeps returning a dialog after it is dismissed. The isShowing check
            // stops an answered question from being clicked again.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
    }

    private static View currentBanner(ViewPager banners) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            // The page in view is the one whose left edge lies within 2 px of the pager's scroll.
            // For example, after setCurrentItem(1) both the scroll and page 1's left equal one
            // page width.
            if (banners.getAdapter().isViewFromObject(page, page)
                    && Math.abs(page.getLeft() - banners.getScrollX()) < 2) {
                return page.findViewById(R.id.image_view);
            }
        }
        throw new AssertionError("no banner page in view");
    }

    private static BrowseTabbedFragment browseTab(MainActivity main) {
        // Returns the first BrowseTabbedFragment attached to the activity, and fails the test if
        // there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BrowseTabbedFragment) {
                return (BrowseTabbedFragment) fragment;
            }
        }
        throw new AssertionError("no browse tab");
    }
}
