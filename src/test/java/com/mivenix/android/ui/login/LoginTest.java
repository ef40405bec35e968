/*
 * Tests signing in against the local API server. It covers storing a session through
 * AppHost.signIn, signing in from My Account while the main screen stays open, a wrong password,
 * an empty password caught on the device, and an account whose languages differ from the stored
 * ones. The static signIn helper fills the two HintEditText fields and taps the button, and
 * DeviceLimitTest uses it too. Tests that need a sign-in screen start LoginActivity through
 * AccountHost.startWithConfig, which waits for the config its buttons need. AccountHost.until then
 * polls for the result that arrives later.
 */
package com.mivenix.android.ui.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.text.HintEditText;
import com.mivenix.android.ui.fragments.main.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    @Test
    public void signInStoresTheSessionOfTheAccount() throws Exception {
        AppHost.signIn("reader", "reader123");

        assertEquals("reader", UserSharedPreferences.readUserName(RuntimeEnvironment.getApplication()));
        // A non-empty token shows that the session from the API answer was stored.
        assertFalse(UserSharedPreferences.readAuthToken(RuntimeEnvironment.getApplication()).isEmpty());
    }

    /** Types the user name and password into the sign-in screen and taps Sign in. */
    static void signIn(Activity login, String userName, String password) {
        ((HintEditText) login.findViewById(R.id.username_view)).getEditText().setText(userName);
        ((HintEditText) login.findViewById(R.id.password_view)).getEditText().setText(password);
        // The fields are HintEditText wrappers, so their inner EditText is filled before the tap.
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void signInFromMyAccountUpdatesTheOpenMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.passFirstRun(false);
        // With the first start marked as passed, the main screen shows MainFragment and its My
        // Account tab rather than the parental-controls prompt.
        UserSharedPreferences.saveFirstStartPassed(app, true);
        Activity main = AccountHost.openMain();
        View account = ((MainFragment) AccountHost.content(main)).myAccountFragment.getView();
        // Before sign-in, My Account shows its not-logged layout.
        assertEquals(View.VISIBLE, account.findViewById(R.id.not_logged_layout).getVisibility());

        Activity login = AccountHost.openSignIn(main);
        assertTrue(login instanceof LoginActivity);
        signIn(login, "reader", "reader123");
        // Successful sign-in finishes LoginActivity with RESULT_OK; polling isFinishing waits for
        // that.
        AccountHost.until(login::isFinishing, 5000);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The already-open main screen updates in place: the not-logged layout hides, the main
        // content shows, and the drawer names the user.
        assertEquals(View.GONE, account.findViewById(R.id.not_logged_layout).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.main_content).getVisibility());
        TextView drawerUser = main.findViewById(R.id.username_text_view);
        assertEquals("@reader", drawerUser.getText().toString());
        // Token and password are kept encrypted.
        assertFalse(UserSharedPreferences.readAuthToken(app).isEmpty());
        // readPassword returns the plain password, while the raw preference read below holds
        // something different and non-empty.
        assertEquals("reader123", UserSharedPreferences.readPassword(app));
        // Reads the preference file directly, bypassing UserSharedPreferences, to see the value as
        // it is stored.
        String stored = app.getSharedPreferences("com.mivenix.android.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getString(app.getString(R.string.shared_password), "");
        assertNotEquals("reader123", stored);
        assertFalse(stored.isEmpty());
    }

    @Test
    public void wrongPasswordShowsItsErrorAndStoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.passFirstRun(false);
        Activity login = AccountHost.startWithConfig(new Intent(app, LoginActivity.class));

        signIn(login, "reader", "wrong-password");
        // The failure arrives as a dialog once the API answers, so the test waits for any dialog
        // to appear.
        AccountHost.until(() -> ShadowDialog.getLatestDialog() != null, 5000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Wrong user name or password.", message.getText().toString());
        assertFalse(login.isFinishing());
        // After the failure the sign-in button is clickable again and the screen stays open.
        assertTrue(login.findViewById(R.id.sign_in_button).isClickable());
        assertFalse(UserSharedPreferences.readIsLogged(app));
        // Nothing is stored after a failed sign-in: the user name reads back as an empty string.
        assertEquals("", UserSharedPreferences.readUserName(app));
    }

    @Test
    public void emptyPasswordIsCaughtBeforeSending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.passFirstRun(false);
        Activity login = AccountHost.startWithConfig(new Intent(app, LoginActivity.class));

        signIn(login, "reader", "");
        // There is nothing to wait for when no request is made, so the looper runs for a fixed 500
        // ms before the checks.
        AppHost.settle(500);

        HintEditText password = login.findViewById(R.id.password_view);
        // String.valueOf turns the CharSequence error into a String, or into "null" when no error
        // is set, which would fail the comparison.
        assertEquals(app.getString(R.string.password_required), String.valueOf(password.getError()));
        // No dialog at all means neither a progress dialog nor an error dialog was shown, so no
        // sign-in was attempted.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(UserSharedPreferences.readIsLogged(app));
    }

    @Test
    public void accountInOtherLanguagesRestartsMainInThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.passFirstRun(false);
        // A stored learning language of FR differs from the account's languages, which forces the
        // language path after sign-in.
        UserSharedPreferences.saveLearningLanguageCode(app, "FR");
        Activity login = AccountHost.startWithConfig(new Intent(app, LoginActivity.class));

        signIn(login, "reader", "reader123");
        AccountHost.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After sign-in, MainActivity is restarted with the update-language extra, and the stored
        // codes become EN and ES.
        assertTrue(next.getBooleanExtra(MainActivity.UPDATE_LANGUAGE_EXTRA_KEY, false));
        assertEquals("EN", UserSharedPreferences.readNativeLanguageCode(app));
        assertEquals("ES", UserSharedPreferences.readLearningLanguageCode(app));
    }
}
