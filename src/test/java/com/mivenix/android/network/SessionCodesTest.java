package com.mivenix.android.network;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mivenix.android.DeviceIdGenerator;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.fragments.main.MainFragment;
import com.mivenix.android.ui.login.AccountHost;
import com.mivenix.android.ui.login.LoginActivity;
import com.mivenix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionCodesTest {
    private StubServer server;
    private Application app;
    private Activity main;
    private MainFragment mainFragment;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startApi();
        app = RuntimeEnvironment.getApplication();
        // true marks the main screen's first-start prompt as answered.
        AppHost.passFirstRun(true);
        AppHost.signIn("reader", "reader123");
        main = AccountHost.openMain();
        mainFragment = (MainFragment) AccountHost.content(main);
        // Index 4 is zero-based, so this is the fifth tab.
        mainFragment.tabs.getTabAt(4).select();
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    private View account() {
        return mainFragment.myAccountFragment.getView();
    }

    /** Opens the purchase history from My Account; its order_history call carries the session. */
    private Activity openPurchases() throws ClassNotFoundException {
        account().findViewById(R.id.my_purchases_button).performClick();
        // Settle time 0: the activity is created, started and resumed, but the looper isn't run;
        // each test waits on its own condition instead.
        return AppHost.follow(0);
    }

    @Test
    public void expiredSessionSignsInAgainAndRetries() throws Exception {
        // Read before expiry so the re-sign-in can be shown to have replaced it.
        String oldToken = UserSharedPreferences.readAuthToken(app);
        server.expireTokens();

        Activity purchases = openPurchases();
        // The seeded account has bought nothing: the retried call's answer shows the empty history.
        View history = purchases.findViewById(R.id.empty_purchases_layout);
        // Polls for up to 5 s, while the call fails, signs in again and is retried.
        AccountHost.until(() -> history.getVisibility() == View.VISIBLE, 5000);

        assertEquals(View.VISIBLE, history.getVisibility());
        assertFalse(purchases.isFinishing());
        assertTrue(UserSharedPreferences.readIsLogged(app));
        String newToken = UserSharedPreferences.readAuthToken(app);
        assertNotEquals(oldToken, newToken);
        // A direct call with the stored token answers r 0, so the server accepts the new session.
        assertTrue(AccountHost.call("get_account_short", "{}", newToken).contains("\"r\":0"));
    }

    @Test
    public void unknownSessionSignsOutEveryOpenScreenAndOpensSignIn() throws Exception {
        // A restarted server knows no session; the open screens keep their broadcast receivers.
        Object broadcasts = ReflectionHelpers.getStaticField(LocalBroadcastManager.class, "mInstance");
        // startApi nulls LocalBroadcastManager's instance. Putting the saved one back keeps the
        // open screens' receivers registered; without it, the sign-out broadcast would reach no
        // screen and the main screen checks below would fail.
        server = AppHost.startApi();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", broadcasts);

        Activity purchases = openPurchases();
        // The purchases screen finishing is the first sign of the sign-out.
        AccountHost.until(purchases::isFinishing, 5000);

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.invalid_token_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSharedPreferences.readIsLogged(app));
        // Sign-out clears the stored user name to an empty string.
        assertEquals("", UserSharedPreferences.readUserName(app));
        // The main screen behind heard of it.
        AccountHost.until(() -> account().findViewById(R.id.not_logged_layout).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, account().findViewById(R.id.not_logged_layout).getVisibility());
        assertNotNull(main.findViewById(R.id.sign_in_button));
    }

    @Test
    public void removedDeviceIsSignedOutOnTheMainScreen() throws Exception {
        // Another device takes this one's place.
        AccountHost.call("login_device", "{\"login\":\"reader\",\"pass\":\"reader123\",\"platform\":\"IPAD\","
                + "\"devID\":\"ipad-1\",\"replaceID\":\"" + DeviceIdGenerator.readDeviceId(app) + "\"}", null);

        openPurchases();
        // peek leaves the intent queued, so the next line still reads it.
        AccountHost.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("device_removed", false));
        assertEquals(main.getString(R.string.device_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSharedPreferences.readIsLogged(app));
        // The shadow only records the started activity. This hands the intent to the existing main
        // screen's onNewIntent, which is what turns its account tab to the signed-out layout.
        new Instrumentation().callActivityOnNewIntent(main, next);
        AccountHost.until(() -> account().findViewById(R.id.not_logged_layout).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, account().findViewById(R.id.not_logged_layout).getVisibility());
        assertNotNull(main.findViewById(R.id.sign_in_button));
    }
}
