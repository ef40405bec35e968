/*
 * Checks that a page reached while offline is kept in the last_read table of the requests cache
 * database, then sent once the network comes back. Each test opens the reader, moves to item 1,
 * takes the active network away and leaves the reader, which must leave exactly one queued row.
 * The saved NetworkInfo is then restored and a connectivity broadcast sent. With the API running,
 * the queue empties and the library entry records the page; with the API stopped, the row stays.
 */
package com.mivenix.android.activity.comicreader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.database.RequestsCacheDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingProgressTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void leftOfflineThePageIsQueuedAndSentWhenTheNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo network = turnPageAndLeaveOffline(app);

        networkReturns(app, network);
        // The queue is polled for up to 5000 ms rather than settled for a fixed time; an empty
        // queue alone does not show the upload reached the API, so the next line checks the
        // library entry too.
        ReaderSession.waitFor(() -> queued(app).isEmpty(), 5000);
        assertEquals("t_market_p2", ReaderSession.libraryEntry().getLstPageKey());
    }

    @Test
    public void aPageWhoseUploadFailsStaysQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo network = turnPageAndLeaveOffline(app);

        // Stopping the API before the network returns makes the queued upload fail; nothing
        // changes to wait for, so a fixed settle follows.
        AppHost.stopApi();
        networkReturns(app, network);
        AppHost.settle(1500);
        assertEquals("t_market/t_market_p2\n", queued(app));
    }

    /**
     * Turns to the second page, then leaves the reader with the network gone; returns the network.
     */
    private static NetworkInfo turnPageAndLeaveOffline(Application app) throws Exception {
        FullComicReaderActivity reader = ReaderSession.open();
        ReaderSession.drag(reader.getViewPager(), 280, 40, 240);
        AppHost.settle(800);
        // Item 1 must be current before going offline, or the queued row checked below would name
        // another page.
        assertEquals(1, reader.getViewPager().getCurrentItem());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that networkReturns can put back the same NetworkInfo later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReaderSession.leave();
        // One row, built by queued as ent_key/page_key plus a newline.
        assertEquals("t_market/t_market_p2\n", queued(app));
        return network;
    }

    private static void networkReturns(Application app, NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Changing the shadow's active network notifies no one; this broadcast is what lets the
        // app notice the network is back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The reading positions waiting in the app's database, as "title/page" lines.
     */
    private static String queued(Application app) {
        StringBuilder rows = new StringBuilder();
        SQLiteDatabase db = new RequestsCacheDbHelper(app).getReadableDatabase();
        // An empty table gives an empty string; rows are appended in cursor order.
        try (Cursor c = db.rawQuery("SELECT ent_key, page_key FROM last_read", null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append('/').append(c.getString(1)).append('\n');
            }
        } finally {
            // Closed in finally, so the database is released even if the query throws.
            db.close();
        }
        return rows.toString();
    }
}
