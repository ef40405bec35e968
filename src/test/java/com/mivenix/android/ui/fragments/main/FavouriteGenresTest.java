/*
 * Robolectric tests of the favourite-genres picker on the My Account tab, each run between
 * AppHost.startApi and AppHost.stopApi. openGenres opens the signed-in main screen's picker and
 * waits for the account's genres to load. The picker's choice is submitted, and accountGenres then
 * reads the result back from the server through the app's own API client. An empty choice must
 * send nothing and keep the earlier selection.
 */
package com.mivenix.android.ui.fragments.main;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.AccountStart;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetAccountRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavouriteGenresTest {
    /**
     * The application context is captured per test instance and passed to RetrofitManager to build
     * the account call.
     */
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
    public void genresAreUpdatedFromMyAccount() throws Exception {
        MaterialDialog dialog = openGenres(AccountStart.mainSignedIn());
        // The seeded account likes comedy, the second genre of the config.
        assertArrayEquals(new Integer[]{1}, dialog.getSelectedIndices());

        // Indices follow the config's genre order, so selecting 1 and 2 should store "comedy" and
        // "mystery" in that order.
        dialog.setSelectedIndices(new Integer[]{1, 2});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Gives the update request 1200 ms to complete before the account is read back.
        AppHost.settle(1200);

        assertEquals(Arrays.asList("comedy", "mystery"), accountGenres());
    }

    @Test
    public void noGenreSelectedSendsNothingAndKeepsTheChoice() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        MaterialDialog dialog = openGenres(main);

        // An empty array selects no genre at all, which is the case that must not reach the
        // server.
        dialog.setSelectedIndices(new Integer[0]);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(800);

        // Still only "comedy", which shows that no update with an empty list was stored.
        assertEquals(Arrays.asList("comedy"), accountGenres());
        main.findViewById(R.id.favorite_genres_button).performClick();
        AppHost.settle(300);
        // Reopening the picker must preselect index 1 again, so the emptied selection was not kept
        // on screen either.
        assertArrayEquals(new Integer[]{1}, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndices());
    }

    /** My Account tab, then Favourite genres; returns the genre picker once the account's genres are in. */
    private static MaterialDialog openGenres(MainActivity main) {
        main.mainFragment.tabs.getTabAt(4).select();
        AppHost.settle(300);
        // The click starts loading the account's genres, and the 1200 ms settle lets the picker
        // come up with them.
        main.findViewById(R.id.favorite_genres_button).performClick();
        AppHost.settle(1200);
        // The button is expected to be clickable again once loading has finished.
        assertTrue(main.findViewById(R.id.favorite_genres_button).isClickable());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> accountGenres() throws Exception {
        // Executes the call synchronously on the test thread; a missing body, result or data ends
        // in a NullPointerException rather than an assertion message.
        return RetrofitManager.getInstance(context).buildGetAccountInvalidateCall(context, new GetAccountRequest())
                .execute().body().getCallResult().getData().getGenres();
    }
}
