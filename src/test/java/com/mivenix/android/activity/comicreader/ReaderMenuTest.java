/*
 * Drives the reader's navigation drawer. It turns on the slow and the dual-language lz play
 * switches and checks that both are stored in UserSharedPreferences and shown checked. It then
 * checks that lz play reads a bubble slowly in Spanish and then in English, and that the Help row
 * brings the coach mark back. Drawer rows are found by their text: textView searches the view tree
 * depth-first, and row climbs from the match to the first clickable ancestor.
 */
package com.mivenix.android.activity.comicreader;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Frame;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.SwitchCompatAnimated;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void theMenuSetsSlowAndDualLanguagePlayAndShowsHelp() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        NavigationView nav = reader.findViewById(R.id.nav_view);
        // The coach mark shown on opening is closed first.
        reader.onBackPressed();
        // The coach mark is detected by a shown view with the Next text; null means it has been
        // closed.
        assertNull(textView(reader.getWindow().getDecorView(), reader.getString(R.string.next), true));

        reader.findViewById(R.id.global_menu).performClick();
        // 500 ms lets the drawer open before its rows are clicked.
        AppHost.settle(500);
        row(nav, reader.getString(R.string.slow_lz_play)).performClick();
        row(nav, reader.getString(R.string.dual_language_lz_play)).performClick();
        AppHost.settle(300);
        assertTrue(UserSharedPreferences.readSlowLzPlayEnabled(reader));
        assertTrue(UserSharedPreferences.readDualLanguageLzPlayEnabled(reader));
        assertTrue(((SwitchCompatAnimated) nav.getMenu().findItem(R.id.nav_slow_lz_play).getActionView()).isChecked());
        assertTrue(((SwitchCompatAnimated) nav.getMenu().findItem(R.id.nav_dual_language_lz_play).getActionView()).isChecked());

        // Lz play from the sheet is now slow and reads each bubble in both languages.
        Frame frame = reader.getCurrentPage().getFrames().get(1);
        String bubble = frame.getBubbles().get(0).getBubbleKey();
        ReaderSession.tap(reader.getViewPager(), ReaderSession.pointOf(reader, frame, frame.getBubbles().get(0)));
        ReaderSession.settled(reader);
        reader.findViewById(R.id.lz_play_button).performClick();
        // The slow English clip is the last one expected, so waiting for it means the bubble has
        // been read in both languages.
        ReaderSession.waitFor(() -> ReaderSession.played().contains(ReaderSession.clip("1/audio_slow/EN/" + bubble)), 4000);
        // The normal Spanish clip comes from the tap that opened the sheet; lz play then adds the
        // slow Spanish and slow English clips of the same bubble.
        assertEquals(Arrays.asList(ReaderSession.clip("1/audio_normal/ES/" + bubble), ReaderSession.clip("1/audio_slow/ES/" + bubble),
                ReaderSession.clip("1/audio_slow/EN/" + bubble)), ReaderSession.played());
        // A tap on the frame stops lz play, as in LzPlayTest.
        ReaderSession.tap(reader.getViewPager(), ReaderSession.pointOf(reader, frame, null));
        assertFalse(reader.getViewPager().isInLzAnimationMode());

        reader.findViewById(R.id.global_menu).performClick();
        AppHost.settle(500);
        row(nav, reader.getString(R.string.help)).performClick();
        AppHost.settle(500);
        // Help shows the coach mark again, found by its visible Next text.
        assertNotNull(textView(reader.getWindow().getDecorView(), reader.getString(R.string.next), true));
    }

    /**
     * The drawer row that shows the text.
     */
    private static View row(View nav, String text) {
        // shown is false here, so a matching text is found even when it is not currently visible.
        View view = textView(nav, text, false);
        // The walk climbs from the matched TextView to a clickable container; a text absent from
        // the drawer leaves view null, and isClickable then throws a NullPointerException.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View textView(View view, String text, boolean shown) {
        // contentEquals compares the characters themselves, whatever CharSequence type the
        // TextView holds, such as a Spanned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // When shown is true, a hidden match returns null and the caller's loop goes on to
            // later siblings; when shown is false, any match is returned.
            return view.isShown() || !shown ? view : null;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, so the first match in depth-first order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
