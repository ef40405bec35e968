/*
 * Tests the device-limit screen that sign-in opens when the account's device places are already
 * taken. setUp signs the seeded account in from two other devices directly through the API and
 * keeps their session tokens. A later get_account_short call with each token then shows whether
 * that session survived. deviceLimitFrom signs in on a LoginActivity and checks that the started
 * intent names DeviceLimitActivity. It builds that activity with Robolectric and waits for both
 * devices to be listed. The tests then remove a device, refresh after a place is freed through the
 * API, or destroy the screen without signing in.
 */
package com.mivenix.android.ui.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceLimitTest {
    /**
     * Session of the device signed in as "ipad-1", the first row in the list; the removal test
     * checks that this session ends.
     */
    private String firstToken;
    /**
     * Session of "ipad-2"; the refresh test deauthorizes it to free a place, and the removal test
     * checks that it stays valid.
     */
    private String secondToken;

    @Before
    public void setUp() throws Exception {
        AppHost.startApi();
        AppHost.passFirstRun(false);
        // The account's two places are taken by other devices.
        firstToken = token(AccountHost.signInElsewhere("ipad-1"));
        secondToken = token(AccountHost.signInElsewhere("ipad-2"));
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    private static String token(String answer) {
        // Takes the first quoted Tkn value, so an answer containing "Tkn":"abc" yields abc.
        Matcher m = Pattern.compile("\"Tkn\":\"([^\"]+)\"").matcher(answer);
        // The whole answer is the failure message, which shows what the API sent back when no
        // token is present.
        assertTrue(answer, m.find());
        return m.group(1);
    }

    /** Signs in on the sign-in screen and follows it to the device-limit screen. */
    private static ActivityController<DeviceLimitActivity> deviceLimitFrom(Activity login) {
        LoginTest.signIn(login, "reader", "reader123");
        AccountHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceLimitActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started intents but does not run them, so the limit screen is built
        // from the captured intent; setup() takes it through create, start and resume.
        ActivityController<DeviceLimitActivity> limit = Robolectric.buildActivity(DeviceLimitActivity.class, next).setup();
        RecyclerView devices = limit.get().findViewById(R.id.devices_recycler_view);
        // Tests click views inside the rows, so both rows of the other devices must be laid out
        // before the controller is returned.
        AccountHost.until(() -> devices.getChildCount() == 2, 5000);
        return limit;
    }

    private static Activity openLogin() throws ClassNotFoundException {
        return AccountHost.startWithConfig(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void removingAnAuthorisedDeviceSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the first start marked as passed, openMain lands on MainFragment, whose My Account
        // tab openSignIn uses, instead of on the parental-controls prompt.
        UserSharedPreferences.saveFirstStartPassed(app, true);
        Activity main = AccountHost.openMain();
        Activity login = AccountHost.openSignIn(main);
        Activity limit = deviceLimitFrom(login).get();
        RecyclerView devices = limit.findViewById(R.id.devices_recycler_view);
        TextView first = devices.getChildAt(0).findViewById(R.id.device_name_text_view);
        // The row text begins with a prefix and the description signInElsewhere sent, "iPad
        // ipad-1"; startsWith tolerates whatever follows it.
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("iPad - iPad ipad-1"));
        // Reaching the limit screen does not count as being signed in.
        assertFalse(UserSharedPreferences.readIsLogged(app));

        devices.getChildAt(0).findViewById(R.id.device_remove_button).performClick();
        // Tapping remove first asks for confirmation; the positive button of that AlertDialog
        // confirms the removal.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountHost.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSharedPreferences.readIsLogged(app));
        assertEquals("reader", UserSharedPreferences.readUserName(app));
        // The main screen opened before sign-in also updates its drawer with the signed-in user
        // name.
        TextView drawerUser = main.findViewById(R.id.username_text_view);
        assertEquals("@reader", drawerUser.getText().toString());
        // The removed device's session ends; the other one's goes on.
        assertTrue(AccountHost.call("get_account_short", "{}", firstToken).contains("\"r\":110"));
        assertTrue(AccountHost.call("get_account_short", "{}", secondToken).contains("\"r\":0"));
    }

    @Test
    public void refreshSignsInOnceAPlaceIsFree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DeviceLimitActivity> screen = deviceLimitFrom(openLogin());
        Activity limit = screen.get();

        limit.findViewById(R.id.refresh_device_list_button).performClick();
        // The progress dialog shown for the refresh is captured so the test can wait for it to
        // close.
        Dialog progress = ShadowDialog.getLatestDialog();
        AccountHost.until(() -> !progress.isShowing(), 5000);
        assertFalse(UserSharedPreferences.readIsLogged(app));
        // While both places are still taken, a refresh ends without starting anything or signing
        // in.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // Ending the second device's session frees one place before the next refresh.
        AccountHost.call("deauthorize", "{}", secondToken);
        // The device is turned before the next try.
        Configuration turned = new Configuration(limit.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // limit is reassigned to the activity that configurationChange returns, because the change
        // may recreate it. The refresh then runs on that instance with whatever state it kept.
        limit = screen.configurationChange(turned).get();
        // Gives the turned screen 500 ms of posted work before its button is tapped.
        AppHost.settle(500);
        limit.findViewById(R.id.refresh_device_list_button).performClick();
        AccountHost.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSharedPreferences.readIsLogged(app));
    }

    @Test
    public void leavingWithoutSigningInForgetsTheCredentials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DeviceLimitActivity> limit = deviceLimitFrom(openLogin());
        assertEquals("reader", UserSharedPreferences.readUserName(app));

        // Leaving the screen runs pause, stop and destroy; the name and password saved by the
        // sign-in are then cleared to empty strings.
        limit.pause().stop().destroy();

        assertEquals("", UserSharedPreferences.readUserName(app));
        assertEquals("", UserSharedPreferences.readPassword(app));
    }
}
