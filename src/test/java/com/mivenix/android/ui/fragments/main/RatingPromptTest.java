/*
 * Robolectric tests of the app-rating prompt, each run between AppHost.startApi and
 * AppHost.stopApi. promptFromReader sends the local broadcast that shows the prompt and returns
 * the dialog. The tests check that the positive button opens the store page and stores the app as
 * rated, the neutral button leaves it unrated, and the negative button stores it as rated without
 * starting anything.
 */
package com.mivenix.android.ui.fragments.main;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.AccountStart;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void rateOpensTheStoreAndIsNotAskedAgain() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        // Clears the activities recorded while reaching the main screen, so the next started
        // activity read later can only come from the prompt.
        shadowOf(context).clearNextStartedActivities();

        MaterialDialog prompt = promptFromReader(main);
        assertEquals(main.getString(R.string.rate_our_app), prompt.getTitleView().getText().toString());
        // The 200 ms settle after the click lets the prompt start the store intent and save the
        // rated flag.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(200);

        Intent market = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is built from the application's package name, so it holds under any
        // applicationId the test build uses.
        assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());
        assertTrue(UserSharedPreferences.readAppRated(context));
    }

    @Test
    public void laterAsksAgainAndNeverAskDoesNot() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        shadowOf(context).clearNextStartedActivities();

        // NEUTRAL is "later": the flag stays false, so the same test can show the prompt a second
        // time.
        promptFromReader(main).getActionButton(DialogAction.NEUTRAL).performClick();
        AppHost.settle(200);
        assertFalse(UserSharedPreferences.readAppRated(context));

        // NEGATIVE stores the flag as true as well, like rating, but starts no activity.
        promptFromReader(main).getActionButton(DialogAction.NEGATIVE).performClick();
        AppHost.settle(200);
        assertTrue(UserSharedPreferences.readAppRated(context));
        // Null here shows that neither the neutral nor the negative button started the store or
        // any other activity.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    /** Sends what the reader sends once its last bubble is played, and returns the prompt shown. */
    private static MaterialDialog promptFromReader(MainActivity main) {
        // Action and extra strings must match those the main screen's receiver listens for; sent
        // locally, the broadcast reaches only this process.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("show_rating_event")
                .putExtra("broadcast_message", "show_rate_prompt"));
        AppHost.settle(200);
        // The prompt is taken as the most recently shown dialog and cast to MaterialDialog.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // isShowing guards against getting a dialog that was shown earlier and already dismissed.
        assertTrue(prompt.isShowing());
        return prompt;
    }
}
