/*
 * Checks what the title details screen shows for different titles and account states, reading the
 * activity's view fields directly. TitleScreen opens a title by key, by intent or from a home
 * card. In one test, AppHost.signIn and MainScreen.claimPromo change the account part-way through,
 * so only screens opened after them see the new state. setUp and tearDown start and stop the API
 * host around each test.
 */
package com.mivenix.android.activity.title;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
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
public class TitleDetailsTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void homeCardOpensTheTitleWithItsDetailsPriceAndPreview() throws Exception {
        // fromHome(1) opens the title from a home card instead of by key, so the path from home to
        // title is covered as well.
        TitleActivity title = TitleScreen.fromHome(1);

        assertEquals("Captain Cat: The Market", title.titleTextView.getText().toString());
        assertEquals("Captain Cat goes shopping and finds a mystery among the fish.",
                title.descriptionTextView.getText().toString());
        assertEquals("Nova Press", title.publisherTextView.getText().toString());
        assertEquals("Captain Cat", title.seriesTextView.getText().toString());
        assertEquals("Léo Martin", title.creatorTextView.getText().toString());
        assertEquals("Comedy, Family", title.genresTextView.getText().toString());
        assertEquals("Captain Cat, Rita", title.charactersTextView.getText().toString());
        assertEquals("5", title.pagesTextView.getText().toString());
        assertEquals("April 12, 2019", title.releasedTextView.getText().toString());
        assertEquals(title.getString(R.string.new_not_caps), title.ribbonTextView.getText().toString());
        // Signed out: the price and the free preview, no read button.
        assertEquals(View.VISIBLE, title.buyPreviewButtonsLayout.getVisibility());
        assertEquals("$1.99", title.buyButton.getText().toString());
        assertEquals(View.VISIBLE, title.previewButton.getVisibility());
        // INVISIBLE, not GONE, so the read button keeps its place in the layout while hidden.
        assertEquals(View.INVISIBLE, title.readDownloadButton.getVisibility());
        assertEquals(View.VISIBLE, title.youMayLikeTextView.getVisibility());
        assertTrue(title.alsoLikeRecyclerView.getAdapter().getItemCount() > 0);
        assertEquals(2, title.mainViewPager.getAdapter().getCount());
    }

    @Test
    public void buttonsFollowPriceAvailabilityAndOwnership() throws Exception {
        // Signed out, a title without preview pages offers none.
        TitleActivity noPreview = TitleScreen.open("t_city");
        assertEquals(View.VISIBLE, noPreview.buyButton.getVisibility());
        // GONE removes the preview button from the layout entirely, unlike the INVISIBLE states
        // checked elsewhere.
        assertEquals(View.GONE, noPreview.previewButton.getVisibility());

        // Coming soon: nothing to buy or read yet.
        TitleActivity soon = TitleScreen.open("t_winter");
        assertEquals(soon.getString(R.string.coming_soon), soon.ribbonTextView.getText().toString());
        assertEquals(View.INVISIBLE, soon.buyPreviewButtonsLayout.getVisibility());
        assertEquals(View.INVISIBLE, soon.readDownloadButton.getVisibility());

        // Owned by the signed-in reader: download it, nothing to buy.
        AppHost.signIn("reader", "reader123");
        // Sign-in and the promo affect only screens opened after them, so owned is the one title
        // checked while signed in.
        MainScreen.claimPromo("WELCOME");
        TitleActivity owned = TitleScreen.open("t_market");
        assertEquals(View.VISIBLE, owned.readDownloadButton.getVisibility());
        // An owned title offers download on its read button; the buy test shows the same button
        // switching to read after the download.
        assertEquals(owned.getString(R.string.download), owned.readDownloadButton.getText().toString());
        assertEquals(View.INVISIBLE, owned.buyPreviewButtonsLayout.getVisibility());
    }

    @Test
    public void previewPageZoomsToFullScreenAndBackOutWithBack() throws Exception {
        TitleActivity title = TitleScreen.open("t_cat2");
        // Back first closes the coach marks that the first title shows.
        title.onBackPressed();

        // With smoothScroll false, setCurrentItem jumps without animation. The image is then
        // clicked on the pager's first child view.
        title.mainViewPager.setCurrentItem(1, false);
        AppHost.settle(100);
        title.mainViewPager.getChildAt(0).findViewById(R.id.image_view).performClick();
        AppHost.settle(1000);

        // The full-screen pager is opened with two pages.
        assertEquals(View.VISIBLE, title.fullscreenViewPager.getVisibility());
        assertEquals(2, title.fullscreenViewPager.getAdapter().getCount());

        // Back first closes the full-screen view, and the activity itself must stay open.
        title.onBackPressed();
        AppHost.settle(1000);

        assertEquals(View.GONE, title.fullscreenViewPager.getVisibility());
        assertTrue(!title.isFinishing());
    }

    @Test
    public void unknownTitleLinkShowsTheOfflineScreenWhoseButtonOpensWifiSettings() throws Exception {
        // A view intent for a link to an unknown title key, aimed explicitly at TitleActivity.
        TitleActivity title = TitleScreen.open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://127.0.0.1/t_unknown")).setClass(RuntimeEnvironment.getApplication(), TitleActivity.class));

        // When no title is found, the screen shows its offline layout.
        assertEquals(View.VISIBLE, title.noInternetLayout.getVisibility());
        title.findViewById(R.id.network_settings_button).performClick();
        AppHost.settle(100);

        // Robolectric records the started intent instead of launching it, so its action is read
        // from the queue.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
    }
}
