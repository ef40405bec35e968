/*
 * Robolectric tests of the LZGrams tab, each run between AppHost.startApi and AppHost.stopApi.
 * Signed in, the test makes seven grams through BubbleSheetHost and polls until the adapter holds
 * all seven, newest first. Signed out, the tab shows its sign-in layout instead of the grid, and
 * the button starts LoginActivity.
 */
package com.mivenix.android.ui.fragments;

import android.content.Intent;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.bottom_sheet.BubbleSheetHost;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.LZGram;
import com.mivenix.android.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LzGramsTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void theTabListsMyLzGramsNewestFirstPageAfterPage() throws Exception {
        BubbleSheetHost.prepare();
        BubbleSheetHost.signIn();
        // The returned keys are taken to be in creation order, so index 6 is the newest gram and
        // index 0 the oldest.
        List<String> keys = BubbleSheetHost.makeLzGrams(7, false);
        MainActivity main = BubbleSheetHost.launchMain();
        LzGramsFragment lzGrams = BubbleSheetHost.openLzGramsTab(main);
        // Seven are two pages of the server's six; the grid shows the end of the first page, so
        // the second is fetched as well.
        BubbleSheetHost.settleUntil(() -> shownKeys(lzGrams).size() == 7, 10000);
        // Newest first: the last key made must be the first gram shown.
        assertEquals(keys.get(6), shownKeys(lzGrams).get(0));
        assertTrue(lzGrams.recyclerView.isShown());
        assertTrue(lzGrams.recyclerView.getChildCount() > 0);
        // The first key made must come last, after the second page has been appended.
        assertEquals(keys.get(0), shownKeys(lzGrams).get(6));
    }

    @Test
    public void signedOutTheTabOffersSignIn() throws Exception {
        BubbleSheetHost.prepare();
        MainActivity main = BubbleSheetHost.launchMain();
        LzGramsFragment lzGrams = BubbleSheetHost.openLzGramsTab(main);

        assertTrue(lzGrams.notLoggedLayout.isShown());
        assertFalse(lzGrams.recyclerView.isShown());
        lzGrams.openSignInButton.performClick();
        // The intent is read from the application's shadow rather than the activity's, so it is
        // found whichever context the button used to start LoginActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Collects the keys of the adapter's LZGram items in list order; any other item is skipped, so
     * the count of seven compares grams only.
     */
    private static List<String> shownKeys(LzGramsFragment lzGrams) {
        List<String> keys = new ArrayList<>();
        for (Object item : lzGrams.adapter.items) {
            if (item instanceof LZGram) {
                keys.add(((LZGram) item).key);
            }
        }
        return keys;
    }
}
