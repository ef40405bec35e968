/*
 * Checks the splash screen on a start where the app cannot reach its server and on a start without
 * a network. Activities are started through OwnedActivities, which keeps their controllers so
 * tearDown can end them. AppState is reset both before and after each test. The second test
 * removes the active network, launches the app, and then restores the network and broadcasts the
 * change. It then expects the splash to carry on by itself.
 */
package com.mivenix.android.ui.splash;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.ReusableLanguageActivity;
import com.mivenix.android.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    /**
     * Keeps the controllers of the launched activities, so tearDown can destroy those activities
     * instead of leaving them alive.
     */
    private final OwnedActivities activities = new OwnedActivities();

    @Before
    public void setUp() {
        AppState.reset();
    }

    @After
    public void tearDown() {
        // The activities are ended first, so none is still alive when the API is stopped and the
        // state is reset for the next test.
        activities.endAll();
        AppHost.stopApi();
        AppState.reset();
    }

    @Test
    public void launcherShowsSplashThenBadConnectionWhenNoServerAnswers() throws Exception {
        // In this test the API gives no answer, so the app is left with its cache only.
        AppHost.apiSilent();
        // Cached calls wait 30 s for an answer before they fall back to the (empty) cache.
        Activity activity = activities.launch(32000);

        assertTrue(activity instanceof SplashScreenActivity);
        assertNotNull(activity.findViewById(R.id.logo_image));
        TextView version = activity.findViewById(R.id.version_text_view);
        // The version label must hold some text, whatever version it shows.
        assertTrue(version.getText().length() > 0);
        // ShadowDialog reports the most recently created dialog. Here that is expected to be the
        // bad-connection prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.internet_settings_detailed), message.getText().toString());

    }

    @Test
    public void offlineSplashAsksForTheNetworkThenFetchesConfigAndRoutesWhenItReturns() throws Exception {
        AppHost.startApi();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later. The active network is then
        // set to null, which the app sees as being offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity splash = activities.launch(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second of looper time with no activity start shows that the splash waits while
        // offline.
        assertNull(Until.started(1000));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Sends the connectivity broadcast the app listens for after the network is restored. That
        // broadcast alone lets the splash continue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Within 5 s of the network returning, the splash is expected to open the language screen.
        assertEquals(ReusableLanguageActivity.class.getName(), Until.started(5000));
        assertFalse(dialog.isShowing());
        // Routing dismisses the network prompt and finishes the splash.
        assertTrue(splash.isFinishing());
    }
}
