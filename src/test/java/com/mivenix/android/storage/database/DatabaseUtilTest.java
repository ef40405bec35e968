package com.mivenix.android.storage.database;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivenix.android.activity.comicreader.ReaderSession;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.LibraryTitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void queuedPositionsWaitOfflineThenAreAllSentAndDroppedEvenWhenTheServerRefusesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReaderSession.claimTitle();
        RequestsCacheDbHelper db = new RequestsCacheDbHelper(app);
        LastReadRepository queue = new LastReadRepository();
        // A title not in the library, which the server refuses, then the claimed one.
        queue.put(db, "t_city", "t_city_p1", "t_city_p1_f1", "ES", "false");
        queue.put(db, ReaderSession.TITLE_KEY, "t_market_p3", "t_market_p3_f2", "ES", "true");

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DatabaseUtil.syncLocalDatabase(app);
        assertEquals(2, rows(db));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        DatabaseUtil.syncLocalDatabase(app);
        assertEquals(0, rows(db));
        AppHost.settle(1000);
        LibraryTitle entry = ReaderSession.libraryEntry();
        assertEquals("t_market_p3", entry.getLstPageKey());
        assertEquals("t_market_p3_f2", entry.getLstSceneKey());
        assertTrue(entry.isLastZoom());
    }

    private static long rows(RequestsCacheDbHelper helper) {
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "last_read");
        } finally {
            db.close();
        }
    }
}
