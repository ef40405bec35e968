package com.mivenix.android.ui.splash;

import com.mivenix.android.network.CachedUrlsManager;

/**
 * Process-wide state of the app that Robolectric keeps from one test to the next.
 */
public final class AppState {
    private AppState() {
    }

    /**
     * Empties the list of cached calls: each test has fresh app files, so the list would name
     * files of an earlier test, and the app would answer those calls with 408 from an empty cache.
     */
    public static void reset() {
        CachedUrlsManager.getInstance().getCachedUrls().clear();
    }
}
