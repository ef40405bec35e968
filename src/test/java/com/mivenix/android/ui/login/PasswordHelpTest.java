/*
 * Tests password recovery from the sign-in screen against the local API server. The StubServer
 * returned by startApi also records the mails it would send. askForHelp taps the
 * forgotten-password button, types a user name or e-mail, confirms, and waits for another dialog
 * to replace the question. confirmNewPassword resolves a link found in a mail to an activity, as
 * the system would on a link tap. It starts that activity and submits a new password in the
 * MaterialDialog it shows. The reset test then checks that the new password signs in and the old
 * one does not.
 */
package com.mivenix.android.ui.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.text.PasswordEditText;
import com.mivenix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordHelpTest {
    /**
     * Kept from startApi so the tests can read the mails the server recorded.
     */
    private StubServer server;
    /**
     * Set by openSignIn or by the reset test before askForHelp, which reads it.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startApi();
        AppHost.passFirstRun(false);
    }

    private void openSignIn() throws ClassNotFoundException {
        login = AccountHost.startWithConfig(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    /** Asks for help on the sign-in screen with the given user name or e-mail; returns the answer dialog. */
    private AlertDialog askForHelp(String input) {
        login.findViewById(R.id.forgotten_pass_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.user_name_email_view)).setText(input);
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog is no longer the question, which makes the success or
        // error answer the latest one.
        AccountHost.until(() -> ShadowDialog.getLatestDialog() != ask, 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Opens the reset link as the system would (the activity that the package manager resolves for
     * a browsable VIEW of it) and confirms the new password; returns the dialog.
     */
    private static MaterialDialog confirmNewPassword(String link, String password) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // A link tap sends ACTION_VIEW with the browsable category; FLAG_ACTIVITY_NEW_TASK is
        // needed because the start comes from the application context, not from an activity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity must claim the link; two would mean the system shows a chooser
        // instead.
        assertEquals(1, found.size());
        // The class name resolved above makes the intent explicit so AppHost.start can build that
        // activity with the link as its data.
        AppHost.start(view.setClassName(app, found.get(0).activityInfo.name));
        // The activity shows its new-password MaterialDialog as soon as it starts.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((PasswordEditText) dialog.findViewById(R.id.password_view)).getEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void resetLinkFromTheMailSetsANewPasswordAndSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSharedPreferences.saveFirstStartPassed(app, true);
        login = AccountHost.openSignIn(AccountHost.openMain());
        AlertDialog sent = askForHelp("reader");
        assertEquals(app.getString(R.string.password_recovery_success), text(sent, R.id.alertTitle));
        // Captures the non-space run between "Open " and " to choose", so a mail line "Open L to
        // choose" yields L.
        Matcher link = Pattern.compile("Open (\\S+) to choose").matcher(server.mails().get(0));
        assertTrue(link.find());

        MaterialDialog dialog = confirmNewPassword(link.group(1), "brand-new-1");
        AccountHost.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);

        // A valid new password closes the dialog, opens MainActivity, signs in and stores the new
        // password.
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSharedPreferences.readIsLogged(app));
        assertEquals("brand-new-1", UserSharedPreferences.readPassword(app));
        // Checked directly against the API: login_device answers with "r":0 for the new password
        // but not for the old one.
        assertTrue(AccountHost.call("login_device", "{\"login\":\"reader\",\"pass\":\"brand-new-1\",\"platform\":\"APHONE\","
                + "\"devID\":\"x\"}", null).contains("\"r\":0"));
        assertFalse(AccountHost.call("login_device", "{\"login\":\"reader\",\"pass\":\"reader123\",\"platform\":\"APHONE\","
                + "\"devID\":\"x\"}", null).contains("\"r\":0"));
    }

    @Test
    public void inputWithAtSignMailsTheUserName() throws Exception {
        openSignIn();
        // With an @ in the input, one mail is sent, and it contains the account's user name.
        AlertDialog sent = askForHelp("reader@example.com");

        assertEquals(login.getString(R.string.password_recovery_success), text(sent, R.id.alertTitle));
        assertEquals(1, server.mails().size());
        assertTrue(server.mails().get(0).contains("Your user name: reader"));
    }

    @Test
    public void unknownEmailShowsTheServersError() throws Exception {
        openSignIn();
        AlertDialog error = askForHelp("nobody@example.com");

        // An e-mail the server does not know brings back the server's error text, and no mail is
        // recorded.
        assertEquals("Please enter a valid e-mail address.", text(error, android.R.id.message));
        assertTrue(server.mails().isEmpty());
    }

    @Test
    public void emptyNewPasswordIsCaughtBeforeSending() throws Exception {
        openSignIn();
        askForHelp("reader");
        // askForHelp("reader") must have sent a mail before get(0) can find the link.
        Matcher link = Pattern.compile("Open (\\S+) to choose").matcher(server.mails().get(0));
        assertTrue(link.find());

        MaterialDialog dialog = confirmNewPassword(link.group(1), "");
        // An empty new password is rejected on the device, so a fixed wait replaces polling for a
        // result.
        AppHost.settle(500);

        assertTrue(dialog.isShowing());
        PasswordEditText password = (PasswordEditText) dialog.findViewById(R.id.password_view);
        // The dialog stays open and shows the password-required error on its field, and no one is
        // signed in.
        assertEquals(login.getString(R.string.password_required), String.valueOf(password.getError()));
        assertFalse(UserSharedPreferences.readIsLogged(RuntimeEnvironment.getApplication()));
    }
}
