package com.mivenix.android.activity;

import android.content.Intent;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchMenuTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void manageAccountOpensTheAccountPageInTheBrowser() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();

        // drawerItem runs the menu action directly, so the drawer never has to be opened.
        AccountStart.drawerItem(main, R.id.nav_manage_account);
        AppHost.settle(1000);

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The data string doubles as the failure message, so a wrong link shows up in the report.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.baseUrl() + "account/"));
    }
}
