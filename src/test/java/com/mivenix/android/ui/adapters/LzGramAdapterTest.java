/*
 * Robolectric tests of the LZGram card's share and delete buttons, driven through the LZGrams tab
 * of the main screen. The API is started before and stopped after each test. oneLzGramOnTheTab
 * signs in, makes one LZGram, opens the tab and waits until the card at adapter position 0 is
 * bound. The list, adapter and card helpers look the RecyclerView up again from the fragment's
 * view on each call, so they see the list as it is after it changes. The share test reads the
 * chooser intent the click starts; the delete test checks the toast, the file, the empty layout
 * and the request cache, then fetches again.
 */
package com.mivenix.android.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.bottom_sheet.BubbleSheetHost;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.RequestInfo;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.ui.fragments.LzGramsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LzGramAdapterTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    /** Signed in with one LZGram made on this device, the LZGrams tab open; returns the tab. */
    private static LzGramsFragment oneLzGramOnTheTab(List<String> keys) throws Exception {
        BubbleSheetHost.prepare();
        BubbleSheetHost.signIn();
        // makeLzGrams returns the keys of the LZGrams it made; they go into the caller's list
        // because this helper already returns the fragment, and the tests need the key to build
        // the video's file name and URI.
        keys.addAll(BubbleSheetHost.makeLzGrams(1, true));
        MainActivity main = BubbleSheetHost.launchMain();
        LzGramsFragment lzGrams = BubbleSheetHost.openLzGramsTab(main);
        // Polls until the first card is bound so callers can click it at once; card returns null
        // while position 0 has no view holder.
        BubbleSheetHost.settleUntil(() -> card(lzGrams) != null, 10000);
        return lzGrams;
    }

    private static RecyclerView list(LzGramsFragment lzGrams) {
        // getView() is non-null only once the fragment has created its view, which opening the tab
        // first provides.
        return lzGrams.getView().findViewById(R.id.recycler_view);
    }

    private static LzGramAdapter adapter(LzGramsFragment lzGrams) {
        return (LzGramAdapter) list(lzGrams).getAdapter();
    }

    private static View card(LzGramsFragment lzGrams) {
        // findViewHolderForAdapterPosition gives null when position 0 is not laid out, e.g. on an
        // empty list, so this helper returns null instead of throwing.
        RecyclerView.ViewHolder holder = list(lzGrams).findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void shareOffersTheVideoToOtherAppsThroughTheFileProvider() throws Exception {
        BubbleSheetHost.installShareTargets();
        List<String> keys = new ArrayList<>();
        LzGramsFragment lzGrams = oneLzGramOnTheTab(keys);

        card(lzGrams).findViewById(R.id.share_button).performClick();

        // Takes the next activity intent Robolectric recorded for the application; the assertions
        // below require it to be the chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.messaging", send.getComponent().getPackageName());
        // The read grant has to be on the send intent itself so the receiving app can open the
        // content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider's name for MiveNix!/LZGrams/ on external storage, then the file's.
        assertEquals("content://com.mivenix.android.provider/lzgrams/" + keys.get(0) + ".mp4", video.toString());
    }

    @Test
    public void deleteRemovesTheLzGramItsVideoAndItsCardAndDropsTheCachedList() throws Exception {
        List<String> keys = new ArrayList<>();
        LzGramsFragment lzGrams = oneLzGramOnTheTab(keys);
        // Built before the delete so the check afterwards looks at the same path: the key plus
        // .mp4, as in the share test's URI.
        File file = new File(IOUtils.getLzGramExternalDir(), keys.get(0) + ".mp4");
        // Precondition: loading the tab must have cached the GET_LZGRAMS_URL request, or the later
        // assertFalse would prove nothing.
        assertTrue(cachesTheList());

        card(lzGrams).findViewById(R.id.delete_button).performClick();
        BubbleSheetHost.tapPositive();
        // Deletion finishes asynchronously, so the test polls for an empty items list before any
        // assertion.
        BubbleSheetHost.settleUntil(() -> adapter(lzGrams).items.isEmpty(), 10000);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lz_gram_successfully_deleted),
                ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertTrue(lzGrams.getView().findViewById(R.id.empty_lz_gram_layout).isShown());
        // The cached entry must be gone; otherwise a refetch could be served the stale one-item
        // list.
        assertFalse(cachesTheList());
        // Fetched again, the list comes from the server and stays empty.
        lzGrams.onFetchNeeded();
        // Lets the refetch finish before checking that the list is still empty.
        AppHost.settle(1000);
        assertTrue(adapter(lzGrams).items.isEmpty());
        assertTrue(lzGrams.getView().findViewById(R.id.empty_lz_gram_layout).isShown());
    }

    private static boolean cachesTheList() {
        // Scans every cached request; returns true on the first exact URL match and false for an
        // empty cache.
        for (RequestInfo request : CachedUrlsManager.getInstance().getCachedUrls()) {
            if (request.getUrl().equals(ApiHelper.GET_LZGRAMS_URL)) {
                return true;
            }
        }
        return false;
    }
}
