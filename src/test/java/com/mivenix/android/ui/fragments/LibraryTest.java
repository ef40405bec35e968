package com.mivenix.android.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void libraryListsTheAccountsTitles() throws Exception {
        LibraryStart.signIn();
        LibraryStart.claim("CATFAN");
        LibraryStart.orderPreview("t_cat2");
        MainActivity main = LibraryStart.launch();
        LibraryStart.selectTab(main, 3);
        LibraryFragment library = main.mainFragment.getLibraryFragment();
        Screens.await("the library", () -> library.adapter.getItemCount() == 3
                && library.recyclerView.getChildCount() == 3, 15000);
        RecyclerView list = library.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            System.out.println("CARD " + ((TextView) card.findViewById(R.id.title_text_view)).getText()
                    + " | " + ((TextView) card.findViewById(R.id.languages_text_view)).getText()
                    + " | ribbon " + card.findViewById(R.id.new_ribbon_view).getVisibility() + " "
                    + ((TextView) card.findViewById(R.id.new_ribbon_view)).getText()
                    + " | dl " + card.findViewById(R.id.download_icon).getVisibility()
                    + " | del " + card.findViewById(R.id.delete_comic_book_button).getVisibility());
        }
        System.out.println("nextPage " + library.nextPage + " total " + library.totalPages);
        assertEquals(3, list.getChildCount());
    }
}
