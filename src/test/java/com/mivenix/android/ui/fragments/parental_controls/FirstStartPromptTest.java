/*
 * Drives the prompt that the main screen shows on first start, through its three answers: Later,
 * Create account while signed out, and the same button while signed in. Each test starts the local
 * API server and opens the main screen with AccountHost.openMain. Because the first start has not
 * been marked as passed, the content area holds ParentalControlsFragment. The test taps one of its
 * buttons, then checks which fragment or activity follows and what UserSharedPreferences now
 * holds. tearDown's AccountHost.stop runs work the taps posted before stopping the server, so a
 * later test's clicks are not left disabled.
 */
package com.mivenix.android.ui.fragments.parental_controls;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.fragments.main.MainFragment;
import com.mivenix.android.ui.login.AccountHost;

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
public class FirstStartPromptTest {

    @Before
    public void setUp() {
        AppHost.startApi();
        AppHost.passFirstRun(false);
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    @Test
    public void laterShowsTheMainContent() throws Exception {
        Activity main = AccountHost.openMain();
        assertTrue(main instanceof MainActivity);
        assertTrue(AccountHost.content(main) instanceof ParentalControlsFragment);
        TextView title = AccountHost.content(main).getView().findViewById(R.id.title_text_view);
        // The on-launch title is the one shown when no one is signed in; trim() drops any
        // whitespace around the displayed text before comparing.
        assertEquals(main.getString(R.string.parental_controls_on_launch), title.getText().toString().trim());

        AccountHost.content(main).getView().findViewById(R.id.later_button).performClick();
        // The result of until is not checked here; the next assertion fails if 5000 ms pass in 100
        // ms steps without the fragment changing.
        AccountHost.until(() -> AccountHost.content(main) instanceof MainFragment, 5000);

        assertTrue(AccountHost.content(main) instanceof MainFragment);
        // Choosing Later also records the first start as passed.
        assertTrue(UserSharedPreferences.readFirstStartPassed(main));
    }

    @Test
    public void createAccountWhenSignedOutOpensSignUp() throws Exception {
        Activity main = AccountHost.openMain();

        AccountHost.content(main).getView().findViewById(R.id.create_account_button).performClick();

        // getNextStartedActivity takes the intent off Robolectric's queue of started activities.
        // The signed-out path starts RegisterUserDataActivity instead of swapping the fragment.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterUserDataActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSharedPreferences.readFirstStartPassed(main));
        // The parental-controls flag is stored as the string "false", not as a boolean, and
        // tapping Create account does not turn it on.
        assertEquals("false", UserSharedPreferences.readParentalControlsEnabled(main));
    }

    @Test
    public void enableWhenSignedInTurnsParentalControlsOn() throws Exception {
        // Signing in before the launch makes the prompt show its after-register title, and the
        // same create_account_button then enables parental controls.
        AppHost.signIn("reader", "reader123");
        Activity main = AccountHost.openMain();
        TextView title = AccountHost.content(main).getView().findViewById(R.id.title_text_view);
        assertEquals(main.getString(R.string.parental_controls_after_register), title.getText().toString().trim());

        AccountHost.content(main).getView().findViewById(R.id.create_account_button).performClick();
        AccountHost.until(() -> AccountHost.content(main) instanceof MainFragment, 5000);

        assertEquals("true", UserSharedPreferences.readParentalControlsEnabled(main));
        assertTrue(AccountHost.content(main) instanceof MainFragment);
        // Null means nothing was started: the signed-in path stays in MainActivity, sets the flag
        // to "true" and shows MainFragment.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
