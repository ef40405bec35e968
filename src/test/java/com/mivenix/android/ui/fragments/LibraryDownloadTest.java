/*
 * Robolectric tests of downloading a title: from a library card, refused for lack of free space,
 * and ordered free from its title screen. watch attaches a TextWatcher that records the text after
 * each change, so the tests can check every time-remaining label shown during the download. A
 * successful download ends in FullComicReaderActivity with the title stored under the comics
 * directory. A refused one must leave no zip, no stored copy, and the card in its idle state.
 */
package com.mivenix.android.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        LibraryStart.tearDown();
    }

    @Test
    public void aTitleDownloadedFromTheLibraryOpensInTheReader() throws Exception {
        LibraryStart.signIn();
        LibraryStart.claim("WELCOME");
        MainActivity main = LibraryStart.launch();
        View card = LibraryCards.first(main);
        // Attached before the click so the first progress text is recorded too.
        List<String> remaining = watch(card.findViewById(R.id.time_remaining_view));

        card.performClick();
        // Robolectric's network is mobile data: the app asks before downloading.
        assertEquals(main.getString(R.string.still_download_on_no_wi_fi), LibraryStart.dialogMessage());
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        Activity reader = Screens.awaitNext(30000, 1500);

        assertTrue(reader instanceof FullComicReaderActivity);
        // The extra is the string "true", not a boolean.
        assertEquals("true", reader.getIntent().getStringExtra("is_encrypted"));
        // Unzipped and encrypted with the app's key; the zip itself is gone.
        String dir = IOUtils.getComicFullDir(main).getAbsolutePath();
        assertTrue(IOUtils.isFileDownloaded(dir, "t_market"));
        // Reading three pages back through ComicFetcher shows the stored copy can be read by the
        // app.
        assertEquals(3, new ComicFetcher(main, "t_market", false).readTitleStorage().getNumPages());
        // The card showed the time left in minutes and seconds: well under a minute here.
        assertFalse(remaining.isEmpty());
        for (String text : remaining) {
            // Each text must be minutes and seconds with zero minutes, e.g. "00:07 remaining"; the
            // text itself is the failure message.
            assertTrue(text, text.matches("00:\\d\\d remaining"));
        }
    }

    @Test
    public void aTitleLargerThanTheFreeSpaceIsNotDownloaded() throws Exception {
        LibraryStart.signIn();
        LibraryStart.claim("WELCOME");
        MainActivity main = LibraryStart.launch();
        View card = LibraryCards.first(main);
        // The free space of a path that names no partition is 0 bytes.
        main.getApplicationInfo().dataDir = new File(main.getCacheDir(), "no-partition").getPath();

        card.performClick();
        // Confirms the Wi-Fi question; the space check comes after it.
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        Screens.await("the not-enough-space dialog", () -> {
            String message = LibraryStart.dialogMessage();
            // The null check is needed because no dialog may be showing yet while this polls.
            return message != null && message.startsWith("This title needs");
        }, 15000);

        // The size can be any whole number of MB, so only the form of the message is asserted.
        assertTrue(LibraryStart.dialogMessage().matches("This title needs \\d+ MB of free space\\."));
        // The download delegate must not keep running after the refusal.
        assertFalse(ComicDownloadDelegate.getInstance().isDownloading());
        assertFalse(IOUtils.isFileDownloaded(IOUtils.getComicFullDir(main).getAbsolutePath(), "t_market"));
        assertFalse(new File(IOUtils.getComicFullDir(main), "t_market.zip").exists());
        assertEquals(View.VISIBLE, card.findViewById(R.id.download_icon).getVisibility());
        // With the progress wrapper hidden and the download icon shown, the card is back in its
        // idle state.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.progress_wrapper_view).getVisibility());
    }

    @Test
    public void aFreeTitleIsOrderedAndDownloadedFromItsScreen() throws Exception {
        // No promo claim here: the buy button orders the free title itself.
        LibraryStart.mainSignedIn();
        Activity title = LibraryStart.openTitle("t_lighthouse");
        View get = title.findViewById(R.id.buy_button);
        List<String> remaining = watch(title.findViewById(R.id.time_remaining_view));

        get.performClick();
        Screens.await("the Wi-Fi question", () -> title.getString(R.string.still_download_on_no_wi_fi)
                .equals(LibraryStart.dialogMessage()), 15000);
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        Activity reader = Screens.awaitNext(30000, 1000);

        assertTrue(reader instanceof FullComicReaderActivity);
        // The reader gets the key of the title ordered on this screen.
        assertEquals("t_lighthouse", reader.getIntent().getStringExtra("title_key"));
        assertTrue(IOUtils.isFileDownloaded(IOUtils.getComicFullDir(title).getAbsolutePath(), "t_lighthouse"));
        assertFalse(remaining.isEmpty());
        for (String text : remaining) {
            assertTrue(text, text.matches("00:\\d\\d remaining"));
        }
    }

    /** Collects the texts a view shows from now on. */
    static List<String> watch(TextView view) {
        // Only afterTextChanged records, so each change adds one entry with the whole new text;
        // the returned list is live and grows as the view changes.
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // toString copies the text as it is now, since the Editable goes on changing.
                texts.add(s.toString());
            }
        });
        return texts;
    }
}
