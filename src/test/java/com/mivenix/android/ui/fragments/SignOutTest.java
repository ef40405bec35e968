/*
 * Robolectric test of signing out from the My Account tab. Setup starts the API and stores the
 * first-run answers, and teardown stops AccountHost. After signing in, the test plants a
 * downloaded page file, taps sign out and confirms. It then waits for the signed-out layout and
 * checks that the stored login is cleared, the file is deleted and the old token's session has
 * ended on the server.
 */
package com.mivenix.android.ui.fragments;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.fragments.main.MainFragment;
import com.mivenix.android.ui.login.AccountHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Before
    public void setUp() {
        AppHost.startApi();
        AppHost.passFirstRun(false);
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    /**
     * Wraps the checked IOException in an UncheckedIOException, so a failing call surfaces as an
     * exception from the polled condition in the last assertion.
     */
    private static String answers(String token) {
        try {
            return AccountHost.call("get_account_short", "{}", token);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void signOutFromMyAccountEndsTheSessionAndWipesUserData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSharedPreferences.saveFirstStartPassed(app, true);
        AppHost.signIn("reader", "reader123");
        // The token is kept before signing out, so it can be replayed afterwards to see whether
        // its session still answers.
        String token = UserSharedPreferences.readAuthToken(app);
        File download = new File(IOUtils.getComicFullDir(app), "t_owned/1.jpg");
        // mkdirs returns false when the directory already exists, so isDirectory accepts a folder
        // left by an earlier run.
        assertTrue(download.getParentFile().mkdirs() || download.getParentFile().isDirectory());
        // createNewFile returns false if the file is already there, so a leftover file fails the
        // test before it reaches sign out.
        assertTrue(download.createNewFile());
        Activity main = AccountHost.openMain();
        MainFragment mainFragment = (MainFragment) AccountHost.content(main);
        // Tab position 4 is the one whose fragment is myAccountFragment, and it is read after the
        // tab is selected.
        mainFragment.tabs.getTabAt(4).select();
        View account = mainFragment.myAccountFragment.getView();
        assertEquals(View.VISIBLE, account.findViewById(R.id.main_content).getVisibility());

        account.findViewById(R.id.sign_out_button).performClick();
        // getLatestDialog returns the dialog shown most recently, here the sign-out confirmation,
        // which is cast to MaterialDialog.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Polls up to 5000 ms for the signed-out layout instead of settling for a fixed time,
        // because sign out finishes asynchronously.
        AccountHost.until(() -> account.findViewById(R.id.not_logged_layout).getVisibility() == View.VISIBLE, 5000);

        assertFalse(UserSharedPreferences.readIsLogged(app));
        assertEquals("", UserSharedPreferences.readUserName(app));
        assertEquals("", UserSharedPreferences.readPassword(app));
        assertFalse(download.exists());
        assertEquals(View.VISIBLE, account.findViewById(R.id.not_logged_layout).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.main_content).getVisibility());
        assertNotNull(main.findViewById(R.id.sign_in_button));
        // The device was deauthorised with its own session, which has ended.
        assertTrue(AccountHost.until(() -> answers(token).contains("\"r\":102"), 5000));
    }
}
