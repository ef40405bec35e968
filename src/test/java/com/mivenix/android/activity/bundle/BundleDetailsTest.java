/*
 * Drives the bundle details screen the way a user reaches it: it opens the main screen, taps the
 * first card in the home list's Bundles section and takes the BundleActivity that follows. One
 * test checks what the screen shows and that tapping the third cover starts TitleActivity for that
 * title. The other calls the order-success callback and checks that the screen finishes and the
 * main screen moves to its fourth tab. Each test runs between AppHost.startApi and
 * AppHost.stopApi.
 */
package com.mivenix.android.activity.bundle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.Sections;
import com.mivenix.android.ui.fragments.main.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BundleDetailsTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void bundleCardShowsItsTitlesWhoseCoversOpenThem() throws Exception {
        BundleActivity bundle = openFromHome();

        assertEquals("Captain Cat and friends", bundle.bundleTitle.getText().toString().trim());
        // buy_all_books is a format string; filled with 3, it must match the count label, which
        // agrees with the three covers asserted below.
        assertEquals(String.format(bundle.getString(R.string.buy_all_books), 3),
                bundle.numberOfBooksTextView.getText().toString());
        assertEquals("Both Captain Cat stories and Star Garden together.",
                bundle.descriptionTextView.getText().toString());
        assertEquals(bundle.getString(R.string.buy_all_for) + "$4.99", bundle.buyButton.getText().toString());
        assertTrue(bundle.alsoLikeRecyclerView.getAdapter().getItemCount() > 0);
        RecyclerView covers = bundle.bundleImagesRecyclerView;
        assertEquals(3, covers.getAdapter().getItemCount());

        // Adapter position 2 is the third cover, which is expected to carry the title key
        // t_garden.
        covers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_view).performClick();

        // Under Robolectric the click does not really start the activity; the Intent is recorded
        // on the application shadow and read back from there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t_garden", next.getStringExtra("key"));
    }

    @Test
    public void orderedBundleClosesAndSelectsTheLibraryTab() throws Exception {
        MainActivity main = MainScreen.open();
        BundleActivity bundle = openFromHome(main);

        // The bundle purchase delegate's answer once the order is placed.
        bundle.onOrderTitleSuccess();
        // Gives the follow-up work of the callback 300 ms to run before finishing and the tab
        // switch are checked.
        AppHost.settle(300);

        assertTrue(bundle.isFinishing());
        // Tab position 3 is the fourth tab, the one the finished order is expected to land on.
        assertEquals(3, main.mainFragment.tabs.getSelectedTabPosition());
    }

    private static BundleActivity openFromHome() throws ClassNotFoundException {
        return openFromHome(MainScreen.open());
    }

    /**
     * Taking main as a parameter lets a test keep the MainActivity and inspect its tabs
     * afterwards.
     */
    private static BundleActivity openFromHome(MainActivity main) throws ClassNotFoundException {
        RecyclerView sections = main.mainFragment.homeFragment.getView().findViewById(R.id.recycler_view_home);
        Sections.openCard(Sections.cards(sections, "Bundles"), 0);
        AppHost.settle(100);
        // The cast fails the test with a ClassCastException if the card started anything other
        // than BundleActivity.
        return (BundleActivity) AppHost.follow(1500);
    }
}
