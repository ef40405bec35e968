package com.mivenix.android.delegate.parental_controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivenix.android.R;
import com.mivenix.android.activity.AccountStart;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.RequestInfo;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.title.BrowseTitleAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void drawerSwitchTurnsOnAtOnceAndOffWithThePassword() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The drawer switch is the action view of the parental controls menu item, so its checked
        // state can be read after each drawer tap.
        SwitchCompat drawerSwitch = (SwitchCompat) navigation.getMenu().findItem(R.id.nav_parental_controls).getActionView();

        // The first drawer tap turns the controls on at once, with no dialog.
        AccountStart.drawerItem(main, R.id.nav_parental_controls);
        AppHost.settle(300);
        assertTrue(enabled());
        assertTrue(drawerSwitch.isChecked());
        assertTrue(accountSwitch(main).isChecked());
        // While the controls are on, the manage account drawer item is disabled.
        assertFalse(navigation.getMenu().findItem(R.id.nav_manage_account).isEnabled());

        // With the controls on, the same tap opens the password dialog instead.
        AccountStart.drawerItem(main, R.id.nav_parental_controls);
        enterPassword("reader123");
        AppHost.settle(300);
        assertFalse(enabled());
        assertFalse(drawerSwitch.isChecked());
        assertFalse(accountSwitch(main).isChecked());
        assertTrue(navigation.getMenu().findItem(R.id.nav_manage_account).isEnabled());
        assertEquals(main.getString(R.string.parental_controls_turned_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordKeepsControlsOnAndAccountRowsOff() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        // Selects the tab at index 4, where the parental controls button is looked up next.
        main.mainFragment.tabs.getTabAt(4).select();
        AppHost.settle(300);
        main.findViewById(R.id.parental_controls_button).performClick();
        AppHost.settle(300);
        // The second click only opens the password dialog, because the first click already turned
        // the controls on.
        main.findViewById(R.id.parental_controls_button).performClick();
        enterPassword("wrong");
        AppHost.settle(300);

        assertEquals(main.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(enabled());
        assertTrue(accountSwitch(main).isChecked());
        // After a wrong password the profile and sign-out rows stay disabled as well.
        assertFalse(main.findViewById(R.id.my_profile_button).isEnabled());
        assertFalse(main.findViewById(R.id.sign_out_button).isEnabled());
    }

    @Test
    public void turningOnDropsCachedPagesAndHomeRefetchesWithTheFlag() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        assertTrue(cached(ApiHelper.GET_HOME_URL));
        // Robot Chef is not for children; the Lighthouse Keeper is.
        assertTrue(homeTitles(main).contains("t_robot"));

        AccountStart.drawerItem(main, R.id.nav_parental_controls);
        // This is checked before any settle, so the cached home entry must be dropped while the
        // drawer tap is being handled.
        assertFalse(cached(ApiHelper.GET_HOME_URL));
        AppHost.settle(1500);

        Set<String> titles = homeTitles(main);
        assertFalse(titles.contains("t_robot"));
        assertTrue(titles.contains("t_lighthouse"));
    }

    private boolean enabled() {
        // The setting is stored as text. parseBoolean gives false for null and for anything other
        // than "true", ignoring case.
        return Boolean.parseBoolean(UserSharedPreferences.readParentalControlsEnabled(context));
    }

    private static SwitchCompat accountSwitch(MainActivity main) {
        return main.mainFragment.myAccountFragment.parentalControlSwitch;
    }

    /** Types into the password dialog and presses OK. */
    private static void enterPassword(String password) {
        // A short settle lets the dialog appear, so getLatestDialog returns the password dialog
        // and not an older one.
        AppHost.settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean cached(String url) {
        // Only an exact match on the full URL counts, so the same path with other query parameters
        // is not a match.
        for (RequestInfo info : CachedUrlsManager.getInstance().getCachedUrls()) {
            if (info.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** The keys of the titles the home screen's sections hold. */
    private static Set<String> homeTitles(MainActivity main) {
        // A set, so a title that several sections hold is counted once.
        Set<String> keys = new HashSet<>();
        collect(main.mainFragment.homeFragment.getView(), keys);
        return keys;
    }

    private static void collect(View view, Set<String> keys) {
        // Reads the adapter's items rather than the bound rows, so titles scrolled out of view are
        // counted too.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BrowseTitleAdapter) {
            for (ListSectionEntry entry : ((BrowseTitleAdapter) ((RecyclerView) view).getAdapter()).getItems()) {
                keys.add(entry.key);
            }
        }
        // The recursion also goes into RecyclerViews that were matched above, which reaches
        // sections nested inside other lists.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), keys);
            }
        }
    }
}
