package com.mivenix.android.ui.fragments;

import android.view.View;

import com.mivenix.android.activity.MainActivity;

/**
 * Opens the library tab of the main screen and finds its cards.
 */
public final class LibraryCards {
    private LibraryCards() {
    }

    /** Selects the library tab and waits until its first page is shown; returns the first card. */
    public static View first(MainActivity main) {
        LibraryStart.selectTab(main, 3);
        LibraryFragment library = main.mainFragment.getLibraryFragment();
        Screens.await("the library's cards", () -> library.adapter.getItemCount() > 0
                && library.recyclerView.getChildCount() == library.adapter.getItemCount(), 15000);
        return library.recyclerView.getChildAt(0);
    }
}
