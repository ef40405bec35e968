package com.mivenix.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.splash.OwnedActivities;
import com.mivenix.android.ui.splash.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tracks the activities started through it so tearDown can end them; only the offline test
     * uses it.
     */
    private final OwnedActivities activities = new OwnedActivities();

    @Before
    public void setUp() {
        AppHost.startApi();
        UserSharedPreferences.saveNativeLanguageCode(app, "EN");
        UserSharedPreferences.saveLearningLanguageCode(app, "FR");
    }

    @After
    public void tearDown() {
        activities.endAll();
        AppHost.stopApi();
    }

    @Test
    public void declineClosesTheTermsAndStoresNothing() throws Exception {
        Activity terms = openTermsFromTheStart();
        // Accept becomes enabled once the terms have loaded, which openTermsFromTheStart waits
        // for.
        assertTrue(terms.findViewById(R.id.accept_button).isEnabled());

        terms.findViewById(R.id.decline_button).performClick();
        // Lets ButterKnife's click debouncer, which is static, take clicks again.
        AppHost.settle(100);

        assertTrue(terms.isFinishing());
        // No intent was recorded as started, so declining leads to no other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(UserSharedPreferences.readTermsAgreed(app));
        // -1 is the value read back when no terms version has been stored.
        assertEquals(-1, UserSharedPreferences.readLastTermsVersion(app));
    }

    @Test
    public void termsAgreedForAnOlderVersionAreAskedAgainAndAcceptingGoesToTheMainScreen() throws Exception {
        UserSharedPreferences.saveTermsAgreed(app);
        // Version 2 is stored while version 3 is expected in the body, so the earlier agreement is
        // outdated. With the walkthrough already seen, accepting should lead straight to the main
        // screen.
        UserSharedPreferences.saveLastTermsVersion(app, 2);
        UserSharedPreferences.saveWalkThroughSeen(app);
        Activity terms = openTermsFromTheStart();
        TextView body = terms.findViewById(R.id.terms_condition_text_view);
        assertTrue(body.getText().toString().contains("version 3"));

        terms.findViewById(R.id.accept_button).performClick();
        // The same debouncer wait as in the decline test.
        AppHost.settle(100);

        assertEquals(3, UserSharedPreferences.readLastTermsVersion(app));
        // A zero wait, because the accept click starts the next screen at once.
        assertEquals(MainActivity.class.getName(), Until.started(0));
    }

    @Test
    public void offlineTermsShowTheNoInternetPanelAndLoadWhenTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is the offline state the screen must detect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity terms = activities.start(new Intent(app, TermsConditionsActivity.class));
        AppHost.settle(300);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.no_internet_layout).getVisibility());
        assertFalse(terms.findViewById(R.id.accept_button).isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The screen reacts to this broadcast; changing the shadow alone sends nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(Until.holds(() -> terms.findViewById(R.id.accept_button).isEnabled(), 5000));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.no_internet_layout).getVisibility());
    }

    private Activity openTermsFromTheStart() throws Exception {
        // launch is not given time to follow the routing, so Until.started waits up to 5 s for the
        // terms screen to be started.
        AppHost.launch(0);
        assertEquals(TermsConditionsActivity.class.getName(), Until.started(5000));
        // With the start already confirmed, follow needs no wait to return the terms activity.
        Activity terms = AppHost.follow(0);
        assertTrue(Until.holds(() -> terms.findViewById(R.id.accept_button).isEnabled(), 5000));
        return terms;
    }
}
