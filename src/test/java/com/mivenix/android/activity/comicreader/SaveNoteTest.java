/*
 * Checks that a long press on a bubble, made while its frame is zoomed in, saves a note. It checks
 * the note_saved toast, then opens the notebook screen and expects exactly one note row showing
 * the bubble's line. The shows helper searches the row views for that text.
 */
package com.mivenix.android.activity.comicreader;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.NotebookActivity;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveNoteTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void holdingABubbleWhileZoomedInSavesItAsANoteInTheNotebook() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        Frame frame = reader.getCurrentPage().getFrames().get(1);
        Bubble bubble = frame.getBubbles().get(0);
        // A null bubble gives the frame's own point, so this tap zooms into frame 1; the hold must
        // happen zoomed in.
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frame, null));
        ReaderSession.settled(reader);

        // Taken after the zoom has settled, so the point is where the bubble now appears on
        // screen.
        PointF held = ReaderSession.pointOf(reader, frame, bubble);
        // Same start and end point, held 600 ms, so the finger never wanders.
        ReaderSession.press(pager, held, held, 600);
        ReaderSession.waitFor(() -> reader.getString(R.string.note_saved).equals(ShadowToast.getTextOfLatestToast()), 3000);

        NotebookActivity notebook = (NotebookActivity) AppHost.start(new Intent(reader, NotebookActivity.class));
        RecyclerView notes = notebook.findViewById(R.id.recycler_view);
        // The adapter may be null or empty until the notes load, so both are polled for up to 5000
        // ms before the count is read.
        ReaderSession.waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getItemCount() > 0, 5000);
        assertEquals(1, notes.getAdapter().getItemCount());
        AppHost.settle(300);
        // Either language's text of the bubble counts as the note being shown.
        assertTrue(shows(notes, "Voy al mercado.") || shows(notes, "I am going to the market."));
    }

    /**
     * Depth-first search: returns true at the first TextView whose text contains the given text,
     * or false once every child has been searched.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
