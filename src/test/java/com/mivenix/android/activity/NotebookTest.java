/*
 * Drives the notebook end to end. A signed-in reader with the WELCOME code claimed saves a note
 * through the app's own network call, opens the notebook from the fifth tab, and taps the note's
 * picture. The first tap must ask to download the title and, after two confirmations, open the
 * full reader at the note's page. A second tap, once the title is stored, must open the same page
 * with no question. LibraryStart handles sign-in, claims and teardown, while Screens does the
 * waiting.
 */
package com.mivenix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ComicViewPager;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.CallResult;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.SaveNoteRequest;
import com.mivenix.android.ui.fragments.LibraryStart;
import com.mivenix.android.ui.fragments.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        LibraryStart.tearDown();
    }

    @Test
    public void aNoteOpensItsPageDownloadingTheTitleFirstWhereNeeded() throws Exception {
        LibraryStart.signIn();
        LibraryStart.claim("WELCOME");
        saveNote("t_market", "t_market_p2", "t_market_p2_f1", "t_market_p2_f1_b1");
        MainActivity main = LibraryStart.launch();
        LibraryStart.selectTab(main, 4);
        main.findViewById(R.id.notebook_button).performClick();
        Activity notebook = Screens.awaitNext(5000, 500);
        assertTrue(notebook instanceof NotebookActivity);
        RecyclerView notes = notebook.findViewById(R.id.recycler_view);
        // Notes load asynchronously, so this waits up to 15 s for exactly one card; a missing or
        // duplicated note fails here.
        Screens.await("the notes", () -> notes.getChildCount() == 1, 15000);
        View card = notes.getChildAt(0);
        assertEquals("Market Day", ((TextView) card.findViewById(R.id.title_text_view)).getText().toString());

        card.findViewById(R.id.image_view).performClick();
        assertEquals(notebook.getString(R.string.download_title_question), LibraryStart.dialogMessage());
        // The first positive answer accepts the download question.
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);
        LibraryStart.answer(DialogInterface.BUTTON_POSITIVE);  // download over mobile data
        // Downloading the whole title can take a while, hence the 30 s limit.
        Activity reader = Screens.awaitNext(30000, 1500);

        assertTrue(reader instanceof FullComicReaderActivity);
        assertEquals("t_market_p2", reader.getIntent().getStringExtra("page_key"));
        ComicViewPager pages = reader.findViewById(R.id.view_pager);
        // Item 1 is the pager's second page, where page t_market_p2 is expected. The pager may
        // move there after the activity opens, so this is awaited rather than checked once.
        Screens.await("the note's page", () -> pages.getCurrentItem() == 1, 5000);

        // Back in the notebook, the stored title opens at the note's page without a question.
        reader.finish();
        // Gives the notebook time to return to the front before its card is tapped again.
        Screens.settle(300);
        notes.getChildAt(0).findViewById(R.id.image_view).performClick();
        Activity again = Screens.awaitNext(5000, 1500);
        assertTrue(again instanceof FullComicReaderActivity);
        assertEquals("t_market_p2", again.getIntent().getStringExtra("page_key"));
        ComicViewPager pagesAgain = again.findViewById(R.id.view_pager);
        Screens.await("the note's page", () -> pagesAgain.getCurrentItem() == 1, 5000);
    }

    /** Saves a note on a bubble through the app's own call, as the reader does. */
    static void saveNote(String title, String page, String frame, String bubble) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CallResult<Boolean> result = RetrofitManager.getInstance(context).buildSaveNoteCall(context,
                new SaveNoteRequest("ES", title, page, frame, bubble)).execute().body().getCallResult();
        assertEquals(0, result.getErrorCode());
    }
}
