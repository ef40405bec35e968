/*
 * Checks the sheet's language toggle in the reader. After a tap on a bubble, each press of
 * change_language_button swaps the page images, the action bar title, the sheet's first text and
 * the playing clip between ES and EN. A second press restores Spanish.
 */
package com.mivenix.android.activity.comicreader;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void theSheetsToggleSwitchesPagesTextsAndAudioToTheOtherLanguageAndBack() throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ComicViewPager pager = reader.getViewPager();
        BottomSheetView sheet = reader.getBottomSheetView();
        Frame frame = reader.getCurrentPage().getFrames().get(1);
        Bubble bubble = frame.getBubbles().get(0);
        ReaderSession.tap(pager, ReaderSession.pointOf(reader, frame, bubble));
        // Waits 200 ms so the bubble's first clip has started before the language is changed.
        AppHost.settle(200);
        assertEquals("ES", reader.getLang());
        // The first page's image path ends in the language code, which shows which version of the
        // page is loaded.
        assertTrue(pager.imagePaths.get(0).endsWith("/t_market/1/ES.png"));

        reader.findViewById(R.id.change_language_button).performClick();
        AppHost.settle(200);
        assertEquals("EN", reader.getLang());
        assertTrue(pager.imagePaths.get(0).endsWith("/t_market/1/EN.png"));
        assertEquals("Market Day", reader.getSupportActionBar().getTitle());
        // In English the sheet's first text is what BubbleSheetTest shows as the second text in
        // Spanish.
        assertEquals("I am going to the market.", sheet.getFirstLangText());
        assertEquals(ReaderSession.clip("1/audio_normal/EN/" + bubble.getBubbleKey()), ReaderSession.audio().getDataSource());
        // Switching also plays the bubble again, now from the EN clip folder.
        assertTrue(ReaderSession.audio().isReallyPlaying());

        reader.findViewById(R.id.change_language_button).performClick();
        AppHost.settle(200);
        assertEquals("ES", reader.getLang());
        assertTrue(pager.imagePaths.get(0).endsWith("/t_market/1/ES.png"));
        assertEquals("Voy al mercado.", sheet.getFirstLangText());
        assertEquals(ReaderSession.clip("1/audio_normal/ES/" + bubble.getBubbleKey()), ReaderSession.audio().getDataSource());
    }
}
