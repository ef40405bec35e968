/*
 * Drives the profile screen's four tabs (personal info, password, languages and promo codes)
 * against a stub server started for each test. profileScreen selects the main screen's fifth tab,
 * taps My profile and builds ProfileActivity from the intent that tap started; page then selects a
 * tab and finds its fragment by class name. The tests type into fields and tap buttons, let
 * AppHost.settle run queued work and answers, then check toasts, dialogs, saved preferences and
 * the account the server reports through the app's own Retrofit calls. The server is kept so a
 * test can expire its tokens mid-session.
 */
package com.mivenix.android.activity.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.AccountStart;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Account;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;
import com.mivenix.android.network.request.GetAccountRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.text.DateEditText;
import com.mivenix.android.ui.controls.text.HintEditText;
import com.mivenix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The application context serves preference reads and direct API calls that need no activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Held from startApi so a test can act on the stub server, here to expire its tokens.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void personalInfoEditsNameEmailAndBirthDate() throws Exception {
        Activity profile = openProfile();
        View info = page(profile, 0);
        TextView name = info.findViewById(R.id.name_view);
        // The name starts as the stub account's name, which confirms the tab was filled in from
        // the server.
        assertEquals("Rita Reader", name.getText().toString());

        name.setText("Rita Lector");
        ((TextView) info.findViewById(R.id.email_view)).setText("rita@example.com");
        DateEditText birthDate = info.findViewById(R.id.birthDateView);
        // touch sends an ACTION_UP to the inner edit text, which opens the date picker dialog.
        touch(birthDate.getEditText());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 1 is the second month; the yyyy-MM-dd
        // check below expects it as 02.
        picker.updateDate(1991, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        info.findViewById(R.id.update_button).performClick();
        // The update request needs time to answer before the toast and the stored account can be
        // checked.
        AppHost.settle(1200);

        assertEquals(profile.getString(R.string.profile_info_updated), ShadowToast.getTextOfLatestToast());
        // The account is read back from the server, so the check sees what was saved and not only
        // what the form shows.
        Account account = RetrofitManager.getInstance(context)
                .buildGetAccountInvalidateCall(context, new GetAccountRequest()).execute().body()
                .getCallResult().getData();
        assertEquals("Rita Lector", account.getName());
        assertEquals("rita@example.com", account.getEmail());
        // Locale.US keeps the formatted digits and separators fixed whatever the default locale
        // is.
        assertEquals("1991-02-03", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(account.getDateOfBirth()));
    }

    @Test
    public void passwordChangeStoresTheNewPassword() throws Exception {
        Activity profile = openProfile();
        View password = page(profile, 1);
        // The token is read before the change so the test can show that changing the password gave
        // the session a new token.
        String oldToken = UserSharedPreferences.readAuthToken(context);
        type(password, R.id.new_password_view, "reader456");
        type(password, R.id.confirm_password_view, "reader456");
        type(password, R.id.old_password_view, "reader123");
        password.findViewById(R.id.update_button).performClick();
        AppHost.settle(1200);

        assertEquals(profile.getString(R.string.password_updated), ShadowToast.getTextOfLatestToast());
        // The saved password, a new token and a cleared new-password field all show a completed
        // change.
        assertEquals("reader456", UserSharedPreferences.readPassword(context));
        assertFalse(UserSharedPreferences.readAuthToken(context).equals(oldToken));
        assertEquals("", ((HintEditText) password.findViewById(R.id.new_password_view)).getText());
    }

    @Test
    public void languagesChangeRestartsTheMainScreenInTheNewLanguage() throws Exception {
        Activity profile = openProfile();
        View languages = page(profile, 2);
        // Only the native language changes; the learning language stays ES, so the pair differs
        // and the update is accepted.
        pickLanguage(languages, R.id.native_language_view, "FR");
        languages.findViewById(R.id.update_button).performClick();
        AppHost.settle(1000);

        // A language change finishes the profile and starts the main screen with the
        // update-language flag.
        assertTrue(profile.isFinishing());
        assertEquals("FR", UserSharedPreferences.readNativeLanguageCode(context));
        assertEquals("ES", UserSharedPreferences.readLearningLanguageCode(context));
        Intent next = shadowOf(profile).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra(MainActivity.UPDATE_LANGUAGE_EXTRA_KEY, false));
        // follow opens the started main screen; its locale must now be French.
        Activity main = AppHost.follow(1500);
        assertTrue(main instanceof MainActivity);
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void withNoSavedLanguageTheListStillOpensAndNothingIsSent() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        // An empty native code stands for no saved language; update must then send nothing and
        // leave the screen open.
        UserSharedPreferences.saveNativeLanguageCode(context, "");
        Activity profile = openProfile(main);
        View languages = page(profile, 2);
        languages.findViewById(R.id.update_button).performClick();
        AppHost.settle(300);
        assertFalse(profile.isFinishing());

        pickLanguage(languages, R.id.native_language_view, "FR");
        // The list still opens with no saved language, and picking FR shows its display name in
        // the field.
        assertEquals("French", ((TextView) languages.findViewById(R.id.native_language_view)).getText().toString());
    }

    @Test
    public void leavingBeforeTheAnswerComesStillStoresTheNewPassword() throws Exception {
        MainActivity main = AccountStart.mainSignedIn();
        // The controller is kept so the test can destroy the screen while a request is still in
        // flight.
        ActivityController<ProfileActivity> profile = profileScreen(main);
        View password = page(profile.get(), 1);
        type(password, R.id.new_password_view, "reader456");
        type(password, R.id.confirm_password_view, "reader456");
        type(password, R.id.old_password_view, "reader123");
        password.findViewById(R.id.update_button).performClick();
        // The screen is torn down before settle lets the answer arrive, so the answer reaches a
        // destroyed screen.
        profile.pause().stop().destroy();
        AppHost.settle(1200);
        // The new password is stored even though no screen was left to show the result.
        assertEquals("reader456", UserSharedPreferences.readPassword(context));

        profile = profileScreen(main);
        View languages = page(profile.get(), 2);
        pickLanguage(languages, R.id.native_language_view, "FR");
        languages.findViewById(R.id.update_button).performClick();
        profile.pause().stop().destroy();
        AppHost.settle(1000);
        // With the screen gone, the language answer must not start the main screen, so no activity
        // is queued.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void promoCodesAreListedAndClaimed() throws Exception {
        AppHost.passFirstRun(true);
        AppHost.signIn("reader", "reader123");
        // One code claimed before the profile opens, so the list has a row to show.
        RetrofitManager.getInstance(context)
                .buildClaimPromoCodeCall(context, new ClaimPromoCodeRequest("WELCOME")).execute();
        Activity profile = openProfile(AccountStart.mainSignedInAlready());
        View promos = page(profile, 3);
        RecyclerView list = promos.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        ((TextView) promos.findViewById(R.id.promo_code_view)).setText("catfan");
        promos.findViewById(R.id.claim_button).performClick();
        AppHost.settle(1200);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(String.format("%s %s %s", profile.getString(R.string.promo_code), "CATFAN",
                profile.getString(R.string.claimed_successfully)), ShadowToast.getTextOfLatestToast());

        ((TextView) promos.findViewById(R.id.promo_code_view)).setText("NOSUCHCODE");
        promos.findViewById(R.id.claim_button).performClick();
        AppHost.settle(1200);
        assertEquals(profile.getString(R.string.invalid_promo_code), ShadowToast.getTextOfLatestToast());
        // A rejected code adds no row.
        assertEquals(2, list.getAdapter().getItemCount());

        // A code claimed again is not listed twice.
        ((TextView) promos.findViewById(R.id.promo_code_view)).setText("welcome");
        promos.findViewById(R.id.claim_button).performClick();
        AppHost.settle(1200);
        // WELCOME was claimed before, so claiming it again in lower case still leaves two rows.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aClaimWhoseExpiredSessionCannotBeRenewedStopsWaiting() throws Exception {
        AppHost.passFirstRun(true);
        AppHost.signIn("reader", "reader123");
        Activity profile = openProfile(AccountStart.mainSignedInAlready());
        View promos = page(profile, 3);
        // The session runs out, and the password was changed on another device meanwhile.
        server.expireTokens();
        UserSharedPreferences.savePassword(context, "changedElsewhere1");

        ((TextView) promos.findViewById(R.id.promo_code_view)).setText("catfan");
        promos.findViewById(R.id.claim_button).performClick();
        AppHost.settle(1200);

        // Even though renewal fails, the latest dialog must be closed, so the screen does not wait
        // forever.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        Activity profile = openProfile();
        View info = page(profile, 0);
        TextView name = info.findViewById(R.id.name_view);
        name.setText("");
        info.findViewById(R.id.update_button).performClick();
        // An empty name is refused on the spot with a field error and no request.
        assertEquals(profile.getString(R.string.names_required), String.valueOf(name.getError()));

        View password = page(profile, 1);
        type(password, R.id.new_password_view, "reader456");
        // The confirmation differs from the new password, so the check fails before anything is
        // sent.
        type(password, R.id.confirm_password_view, "reader457");
        type(password, R.id.old_password_view, "reader123");
        password.findViewById(R.id.update_button).performClick();
        // Bound clicks are taken again once the main looper has run.
        AppHost.settle(100);
        assertEquals(profile.getString(R.string.passwords_dont_match),
                String.valueOf(((HintEditText) password.findViewById(R.id.confirm_password_view)).getError()));

        type(password, R.id.confirm_password_view, "reader456");
        // A wrong old password reaches the server, whose error is shown in a dialog, and the saved
        // password stays as it was.
        type(password, R.id.old_password_view, "wrong123");
        password.findViewById(R.id.update_button).performClick();
        AppHost.settle(1200);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Wrong user name or password.", message.getText().toString());
        assertEquals("reader123", UserSharedPreferences.readPassword(context));

        View languages = page(profile, 2);
        // ES as native equals the learning language ES, so the change is refused with a toast and
        // the screen stays open.
        pickLanguage(languages, R.id.native_language_view, "ES");
        languages.findViewById(R.id.update_button).performClick();
        AppHost.settle(300);
        assertEquals(profile.getString(R.string.languages_must_be_different), ShadowToast.getTextOfLatestToast());
        assertEquals("EN", UserSharedPreferences.readNativeLanguageCode(context));
        assertFalse(profile.isFinishing());
    }

    private Activity openProfile() throws ClassNotFoundException {
        // Signs in on a fresh main screen first; tests that need extra setup pass their own main
        // screen instead.
        return openProfile(AccountStart.mainSignedIn());
    }

    /** My Account tab, then My profile. */
    static Activity openProfile(MainActivity main) {
        return profileScreen(main).get();
    }

    /** Opens My profile as openProfile does; the controller lets a test leave the screen. */
    private static ActivityController<ProfileActivity> profileScreen(MainActivity main) {
        // Tab index 4 is the fifth tab, My Account, where the My profile button lives.
        main.mainFragment.tabs.getTabAt(4).select();
        AppHost.settle(300);
        main.findViewById(R.id.my_profile_button).performClick();
        // Robolectric does not launch started activities, so the intent is taken and passed to
        // buildActivity; setup runs it through create, start and resume.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ProfileActivity> profile =
                Robolectric.buildActivity(ProfileActivity.class, next).setup();
        AppHost.settle(2000);
        TabLayout tabs = profile.get().findViewById(R.id.tabs);
        // Four tabs are expected; page depends on that count through its names array.
        assertEquals(4, tabs.getTabCount());
        return profile;
    }

    /** The view of the profile tab at a position, selected. */
    static View page(Activity profile, int position) {
        ((TabLayout) profile.findViewById(R.id.tabs)).getTabAt(position).select();
        // Selecting a tab attaches its fragment only after the main looper runs, so this settles
        // before searching.
        AppHost.settle(100);
        Fragment fragment = null;
        // Fragments are matched by simple class name for the position, for example position 2
        // picks LanguagesFragment; if more than one matches, the last one found is used.
        for (Fragment f : ((ProfileActivity) profile).getSupportFragmentManager().getFragments()) {
            String[] names = {"PersonalInfoFragment", "PasswordFragment", "LanguagesFragment", "PromoCodeFragment"};
            if (f.getClass().getSimpleName().equals(names[position])) {
                fragment = f;
            }
        }
        assertNotNull(fragment);
        return fragment.getView();
    }

    static void touch(View view) {
        // A single ACTION_UP at (0, 0) is enough for views that act on release, such as the date
        // and language fields here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens a language field's dialog and picks the language with the code. */
    private static void pickLanguage(View page, int field, String code) {
        touch(page.findViewById(field));
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.language_radio_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Language buttons carry their code as content description, so a button is picked by
            // code rather than by its shown, translated name.
            if (code.contentEquals(group.getChildAt(i).getContentDescription())) {
                group.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Text is set on the inner edit text directly, with no key events, so only the field's content
     * changes.
     */
    private static void type(View page, int id, String text) {
        ((HintEditText) page.findViewById(id)).getEditText().setText(text);
    }
}
