package com.mivenix.android.storage.database;

import android.provider.BaseColumns;

/**
 * Holds no columns; FeedEntry only inherits _ID and _COUNT.
 */
class LastReadContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private LastReadContract() {
    }

    static class FeedEntry implements BaseColumns {
    }
}
