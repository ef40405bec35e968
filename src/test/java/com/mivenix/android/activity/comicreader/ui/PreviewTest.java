/*
 * Checks the preview path of a catalogue title under Robolectric with the stub API started. Each
 * test signs in through LibraryStart, opens a title, taps Preview and waits for the reader with
 * Screens helpers. The first test checks that the preview package is stored encrypted, that the
 * pager holds the preview pages and a buy page, and that a cancelled purchase leaves the title
 * unordered and undownloaded. The second orders the title on the server after its screen is shown,
 * then checks that the preview tap still ends in the reader with the title downloaded. entitlement
 * reads the account's library entry through the app's own Retrofit call.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ComicViewPager;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetEntitlementRequest;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.ui.fragments.LibraryStart;
import com.mivenix.android.ui.fragments.Screens;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        // Clean-up goes through LibraryStart, which has to undo what mainSignedIn and openTitle
        // set up.
        LibraryStart.tearDown();
    }

    @Test
    public void previewIsOrderedReadAndItsLastPageOffersTheBookUnpaid() throws Exception {
        LibraryStart.mainSignedIn();
        Activity title = LibraryStart.openTitle("t_cat1");

        title.findViewById(R.id.preview_button).performClick();
        // The reader is opened by the preview tap, so the test waits for the next started activity
        // rather than building it.
        Activity reader = Screens.awaitNext(20000, 1500);

        assertTrue(reader instanceof PreviewComicReaderActivity);
        // The package is stored encrypted with the app's key: only the decrypting read parses.
        ComicFetcher fetcher = new ComicFetcher(reader, "t_cat1", true);
        // Only the decrypting read yields a title, and it is marked as a preview.
        assertTrue(fetcher.readTitleStorage().isPreview());
        try {
            // If the plain read parses, the package was not encrypted and fail ends the test;
            // JSONException is the expected outcome.
            fetcher.readTitleStorageUnencrypted();
            fail("the stored title reads as plain text");
        } catch (JSONException expected) {
        }
        ComicViewPager pager = reader.findViewById(R.id.view_pager);
        // Two preview pages and the page that sells the book.
        assertEquals(3, pager.getAdapter().getCount());

        // The reader's coach marks show the first time; back closes them.
        Screens.await("the reader's coach marks",
                () -> ((PreviewComicReaderActivity) reader).tutorialDelegate.isTutorialViewVisible(), 5000);
        reader.onBackPressed();
        // Index 2 is the last of the three pages, the one that sells the book; it is shown without
        // animation and settled so its views exist before the lookup.
        pager.setCurrentItem(2, false);
        Screens.settle(300);
        // The pager's findViewById searches its page views, so this finds the button on the sell
        // page.
        TextView buy = pager.findViewById(R.id.buy_button);
        assertEquals("$1.99", buy.getText().toString());
        buy.performClick();
        // The purchase confirmation is a MaterialDialog that opens asynchronously, so the test
        // waits for up to 10 s before clicking its positive button.
        Screens.await("the purchase confirmation", () -> LibraryStart.dialog() instanceof MaterialDialog, 10000);
        ((MaterialDialog) LibraryStart.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle(500);

        // The billing stand-in ends the purchase cancelled: nothing is ordered or downloaded,
        // and the library still holds only the preview.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Not downloading and an unchanged price both show that the cancelled purchase left the
        // sell page as it was.
        assertFalse(ComicDownloadDelegate.getInstance().isDownloading());
        assertEquals("$1.99", buy.getText().toString());
        // The entitlement is asked of the server, so this checks the account's stored state, not
        // only what the screen shows.
        assertTrue(entitlement("t_cat1").isPreview());
        // The full-book folder must not hold the title; only the preview was ever fetched.
        assertFalse(IOUtils.isFileDownloaded(IOUtils.getComicFullDir(reader).getAbsolutePath(), "t_cat1"));
    }

    @Test
    public void aPreviewOrderedMeanwhileIsDownloadedAsAlreadyOwned() throws Exception {
        LibraryStart.mainSignedIn();
        Activity title = LibraryStart.openTitle("t_cat2");
        // Ordered elsewhere (another device) after the screen was shown: the server answers 316.
        LibraryStart.orderPreview("t_cat2");

        title.findViewById(R.id.preview_button).performClick();
        // Tapping Preview here leads to the question about downloading without Wi-Fi, and the test
        // waits for up to 10 s until that exact message shows.
        Screens.await("the Wi-Fi question", () -> title.getString(R.string.still_download_on_no_wi_fi)
                .equals(LibraryStart.dialogMessage()), 10000);
        // Answering yes lets the download go ahead; the reader then opens after it finishes,
        // within the 30 s allowed.
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        Activity reader = Screens.awaitNext(30000, 500);

        assertTrue(reader instanceof PreviewComicReaderActivity);
        assertEquals("t_cat2", reader.getIntent().getStringExtra("title_key"));
        // The title lands in the preview folder and the reader gets its key in the title_key
        // extra.
        assertTrue(IOUtils.isFileDownloaded(IOUtils.getComicPreviewDir(reader).getAbsolutePath(), "t_cat2"));
    }

    /** The signed-in account's library entry for a title, asked of the server by the app's call. */
    static LibraryTitle entitlement(String titleKey) throws java.io.IOException {
        // The call runs synchronously with execute, so a network failure surfaces as the
        // IOException this method declares.
        RetrofitManager manager = RetrofitManager.getInstance(RuntimeEnvironment.getApplication());
        return manager.buildGetEntitlementCall(RuntimeEnvironment.getApplication(),
                new GetEntitlementRequest(titleKey)).execute().body().getCallResult().getData();
    }
}
