/*
 * Robolectric tests of deleting and updating a downloaded comic, from its library card and from
 * its title screen. Every test starts from withDownloadedMarketDay: sign in, claim the WELCOME
 * promo, launch, download t_market from the first card and close the reader it opens.
 * storeOlderRevision rewrites the stored title.json with RevisionDate set to OLD_REVISION, so the
 * app sees the copy as outdated. revision reads the date back through ComicFetcher, which lets the
 * tests tell a fresh download from the old copy. Dialogs are read and answered through
 * LibraryStart, and tearDown closes the activities and resets the singletons.
 */
package com.mivenix.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.ComicReaderTitle;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryDeleteUpdateTest {
    /**
     * Older than the revision the update brings (2018-09-15T07:00:00), so a copy stored with this
     * date is offered an update.
     */
    private static final String OLD_REVISION = "2001-01-01T00:00:00";

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        LibraryStart.tearDown();
    }

    @Test
    public void aDownloadedCopyIsDeletedFromItsCard() throws Exception {
        MainActivity main = withDownloadedMarketDay();
        View card = LibraryCards.first(main);
        // While the copy is downloaded, its card shows the delete button.
        assertEquals(View.VISIBLE, card.findViewById(R.id.delete_comic_book_button).getVisibility());

        card.findViewById(R.id.delete_comic_book_button).performClick();
        assertEquals(main.getString(R.string.delete_file_question), LibraryStart.dialogMessage());
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        // Lets the deletion run before checking the folder named by the key under the comics
        // directory.
        Screens.settle(300);

        assertFalse(new File(IOUtils.getComicFullDir(main), "t_market").exists());
        // The card is fetched again because the list rebinds after the deletion.
        View rebound = LibraryCards.first(main);
        // A deleted copy shows the download icon again and hides the delete button as INVISIBLE,
        // not GONE.
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.download_icon).getVisibility());
        assertEquals(View.INVISIBLE, rebound.findViewById(R.id.delete_comic_book_button).getVisibility());
    }

    @Test
    public void aCopyOfAnOlderRevisionIsUpdatedFromItsCard() throws Exception {
        MainActivity main = withDownloadedMarketDay();
        storeOlderRevision(main, "t_market");
        View card = LibraryCards.first(main);

        // Tapping the card of an outdated copy asks about the update instead of opening the
        // reader.
        card.performClick();
        assertEquals(main.getString(R.string.comic_update_available_question), LibraryStart.dialogMessage());
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        // The old copy goes at once; the new download starts after the Wi-Fi question.
        assertFalse(new File(IOUtils.getComicFullDir(main), "t_market").exists());
        Screens.await("the Wi-Fi question", () -> main.getString(R.string.still_download_on_no_wi_fi)
                .equals(LibraryStart.dialogMessage()), 5000);
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        // The reader opens once the new download has finished.
        Activity reader = Screens.awaitNext(30000, 1500);

        // The message holds the activity and its intent, so a failure shows what was started
        // instead.
        assertTrue(String.valueOf(reader) + " " + reader.getIntent(), reader instanceof FullComicReaderActivity);
        // The stored date now matches the server's, which proves the copy was replaced and not
        // just reopened.
        assertEquals("2018-09-15T07:00:00", revision(main, "t_market"));
    }

    @Test
    public void theTitleScreenOffersTheUpdateAndNotNowOpensTheOldCopy() throws Exception {
        MainActivity main = withDownloadedMarketDay();
        storeOlderRevision(main, "t_market");
        Activity title = Screens.start(new Intent(main, TitleActivity.class).putExtra("key", "t_market"), 500);
        TextView read = title.findViewById(R.id.read_download_button);
        // Waits until the button reads Read, which shows the screen has found the downloaded copy.
        Screens.await("the read button", () -> read.getVisibility() == View.VISIBLE
                && main.getString(R.string.read).contentEquals(read.getText()), 20000);

        read.performClick();
        assertEquals(main.getString(R.string.comic_update_available_question), LibraryStart.dialogMessage());
        // Declining the update opens the existing copy at once, hence the shorter wait below.
        LibraryStart.answer(DialogInterface.BUTTON_NEGATIVE);
        Activity reader = Screens.awaitNext(5000, 1500);

        assertTrue(reader instanceof FullComicReaderActivity);
        // The date is still the rewritten old one, so nothing was downloaded.
        assertEquals(OLD_REVISION, revision(main, "t_market"));
    }

    /**
     * Signs in with Market Day (promo WELCOME) in the library, downloads it from its card, closes
     * the reader it opens; returns the main screen.
     */
    private static MainActivity withDownloadedMarketDay() throws Exception {
        LibraryStart.signIn();
        LibraryStart.claim("WELCOME");
        MainActivity main = LibraryStart.launch();
        LibraryCards.first(main).performClick();
        // Confirms the Wi-Fi question the download asks on Robolectric's mobile network.
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        Activity reader = Screens.awaitNext(30000, 1000);
        // Closing the reader returns to the main screen so the tests can use its cards.
        reader.finish();
        Screens.settle(300);
        return main;
    }

    /** Replaces the stored copy's title file by the same one of an older revision, encrypted as the app stores it. */
    private static void storeOlderRevision(Context context, String key) throws Exception {
        // Reads the stored title through the app's own reader, so the rewritten file keeps every
        // other field.
        ComicReaderTitle stored = new ComicFetcher(context, key, false).readTitleStorage();
        JsonObject title = new Gson().toJsonTree(stored).getAsJsonObject();
        // addProperty replaces the existing value; only the revision date changes.
        title.addProperty("RevisionDate", OLD_REVISION);
        File zip = new File(context.getCacheDir(), "old.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("title.json"));
            out.write(title.toString().getBytes("UTF-8"));
            out.closeEntry();
        }
        // Unzipping with the signed-in user's name writes title.json into the copy's folder the
        // way a download does, over the old file.
        IOUtils.unzip(UserSharedPreferences.readUserName(context), zip, new File(IOUtils.getComicFullDir(context), key));
    }

    private static String revision(Context context, String key) throws Exception {
        // Converted to a JSON tree so the date is read under its serialized name RevisionDate, the
        // same name it was written with.
        return new Gson().toJsonTree(new ComicFetcher(context, key, false).readTitleStorage())
                .getAsJsonObject().get("RevisionDate").getAsString();
    }
}
