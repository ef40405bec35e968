/*
 * Checks which screen the splash opens next, and what it fetches first, from the preferences
 * stored before launch and a stub API server. setUp starts the server and stores both language
 * codes. Each test then writes its own preferences, launches the app and reads the next started
 * activity through nextStarted. nextStarted empties the started-activity queue, so a second launch
 * in the same test is judged only on its own request.
 */
package com.mivenix.android.ui.splash;

import android.app.Activity;
import android.app.Application;

import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.WalkthroughActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;

import com.mivenix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    /**
     * The Robolectric application is shared by the preference writes and the shadow's queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // The server is kept so a test can expire the tokens it has issued.
        server = AppHost.startApi();
        // Every test starts with a native (ES) and a learning (EN) language code stored.
        UserSharedPreferences.saveNativeLanguageCode(app, "ES");
        UserSharedPreferences.saveLearningLanguageCode(app, "EN");
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void signedInUserOnlineHasTheLibraryFetchedBeforeTheMainScreen() throws Exception {
        agreeTerms(3);
        UserSharedPreferences.saveWalkThroughSeen(app);
        // Signing in stores an auth token that the second test reads back.
        AppHost.signIn("reader", "reader123");

        // A settle time of 0 is enough because nextStarted keeps running the looper for up to 5 s.
        Activity splash = AppHost.launch(0);

        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(1, ((SplashScreenActivity) splash).getLibrary().size());
    }

    @Test
    public void signedInUserWhoseSessionExpiredIsSignedInAgainForTheLibrary() throws Exception {
        agreeTerms(3);
        UserSharedPreferences.saveWalkThroughSeen(app);
        AppHost.signIn("reader", "reader123");
        // The token is read before the server expires it, so a later comparison can show that a
        // new one replaced it.
        String expired = UserSharedPreferences.readAuthToken(app);
        server.expireTokens();

        Activity splash = AppHost.launch(0);

        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(1, ((SplashScreenActivity) splash).getLibrary().size());
        // A different token shows the splash signed in again, rather than keeping the expired one.
        assertNotEquals(expired, UserSharedPreferences.readAuthToken(app));
    }

    @Test
    public void splashOpensTheWalkthroughUntilSeenThenTheMainScreen() throws Exception {
        agreeTerms(3);
        // The walkthrough has not been marked seen yet, so the first launch is expected to open
        // it.
        AppHost.launch(0);
        assertEquals(WalkthroughActivity.class.getName(), nextStarted());

        // No one signed in: straight to the main screen.
        UserSharedPreferences.saveWalkThroughSeen(app);
        // The queue was emptied by the previous nextStarted, so this result belongs to the second
        // launch.
        AppHost.launch(0);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    /**
     * Stores terms agreement together with the last agreed terms version, for example 3.
     */
    private void agreeTerms(int version) {
        UserSharedPreferences.saveTermsAgreed(app);
        UserSharedPreferences.saveLastTermsVersion(app, version);
    }

    private String nextStarted() {
        // Until.started only peeks, so it returns null if nothing starts within 5000 ms and leaves
        // any intent it finds at the head of the queue.
        String next = Until.started(5000);
        // Without this clear, a later call would see the same intent again.
        shadowOf(app).clearNextStartedActivities();
        return next;
    }
}
