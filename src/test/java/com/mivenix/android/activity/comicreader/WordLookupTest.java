/*
 * Checks word lookup in the bubble sheet. Tapping a bubble puts its English line into
 * second_lang_text. Tapping a word missing from the dictionary opens no popup, and a later tap on
 * a known word still opens one. Its definition and translations buttons each fill the popup's
 * first panel with the expected text. tapWord turns a word's character offset into a touch point
 * through the TextView's Layout.
 */
package com.mivenix.android.activity.comicreader;

import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void aWordTappedInTheSheetShowsItsDefinitionAndTranslationEvenAfterAWordNotFound() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        List<Frame> frames = reader.getCurrentPage().getFrames();
        // Taps the first bubble of frame 1; the sheet then shows that bubble's English line, as
        // checked next.
        ReaderSession.tap(reader.getViewPager(), ReaderSession.pointOf(reader, frames.get(1), frames.get(1).getBubbles().get(0)));
        AppHost.settle(300);
        TextView english = reader.findViewById(R.id.second_lang_text);
        assertEquals("I am going to the market.", english.getText().toString());

        // "I" is not in the dictionary (318): no popup.
        tapWord(english, "I");
        AppHost.settle(500);
        // Null means no popup has been shown in this test at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        ReaderSession.tap(reader.getViewPager(), ReaderSession.pointOf(reader, frames.get(0), frames.get(0).getBubbles().get(1)));
        AppHost.settle(300);
        assertEquals("Hello! Where are you going?", english.getText().toString());
        tapWord(english, "Hello");
        // Polled for up to 3000 ms for the popup to appear, rather than settled for a fixed time.
        ReaderSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 3000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup root = (ViewGroup) popup.getContentView();
        root.findViewById(R.id.definition_button).performClick();
        // Both checks read the same slot, child 0 of the popup's root, after each button fills it.
        assertTrue(textOf(root.getChildAt(0)).contains("A word you say when you meet someone."));
        root.findViewById(R.id.translations_button).performClick();
        assertTrue(textOf(root.getChildAt(0)).contains("hola"));
    }

    /**
     * Touches the view at the first point whose text offset falls inside the word.
     */
    private static void tapWord(TextView view, String word) {
        // First occurrence only. For "Hello" in "Hello! Where are you going?" start is 0, as it is
        // for "I".
        int start = view.getText().toString().indexOf(word);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(start);
        int x = 0;
        // Steps x one pixel at a time until the layout maps it to an offset at or past the word's
        // start. With start 0 the loop exits at once, with x 0.
        while (layout.getOffsetForHorizontal(line, x) < start) {
            x++;
        }
        // Layout coordinates leave out the view's padding; adding the total padding gives
        // coordinates in the view.
        x += view.getTotalPaddingLeft();
        // Vertical middle of the word's line, padding included.
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        // Up at the same point 50 ms after down, so the touch is a short tap.
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    /**
     * Expects the panel to be a ViewGroup whose first child is the TextView holding the text.
     */
    private static String textOf(View panel) {
        return ((TextView) ((ViewGroup) panel).getChildAt(0)).getText().toString();
    }
}
