/*
 * Drives the two-step sign-up flow through Robolectric: the user-data screen is filled, submitted,
 * followed to the genre screen and then back to the main screen. The helpers type, typePassword
 * and pickBirthDate set each input the way its control exposes it, and fill combines them into one
 * valid form. submit and error read the outcome back once the progress dialog has closed. setUp
 * starts the API host before each test and tearDown stops AccountHost after it, so each test
 * checks shared preferences and server state only within its own run.
 */
package com.mivenix.android.activity.register;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.text.DateEditText;
import com.mivenix.android.ui.controls.text.PasswordEditText;
import com.mivenix.android.ui.fragments.parental_controls.ParentalControlsFragment;
import com.mivenix.android.ui.login.AccountHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        AppHost.startApi();
        AppHost.passFirstRun(false);
    }

    @After
    public void tearDown() {
        AccountHost.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void type(Activity register, int id, String text) {
        EditText field = register.findViewById(id);
        field.setText(text);
    }

    /**
     * PasswordEditText wraps its text field, so the text goes through getEditText instead of a
     * direct cast to EditText as in type.
     */
    private static void typePassword(Activity register, int id, String text) {
        ((PasswordEditText) register.findViewById(id)).getEditText().setText(text);
    }

    /** Picks the birth date in the date picker, as the user does. */
    private static void pickBirthDate(Activity register, int year, int month, int day) {
        ((DateEditText) register.findViewById(R.id.date_of_birth_view)).showChooseDateDialog();
        // showChooseDateDialog leaves the picker as the latest shown dialog, and that is the only
        // way the test reaches it. updateDate takes a zero-based month, so the 2 that fill passes
        // means March.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // A DatePickerDialog reports the chosen date to its listener only when the positive button
        // is pressed; updateDate on its own only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    /** Fills every field of the sign-up form with valid values. */
    private static void fill(Activity register, String userName) {
        // The e-mail is built from the user name, so each distinct name also gets a matching
        // address. Both password fields get the same eight-character value, which clears the
        // six-character minimum and the confirm check.
        type(register, R.id.username_view, userName);
        type(register, R.id.email_view, userName + "@example.com");
        typePassword(register, R.id.password_view, "secret-1");
        typePassword(register, R.id.confirm_password_view, "secret-1");
        type(register, R.id.names_view, "Nora Newcomer");
        pickBirthDate(register, 1995, 2, 20);
    }

    private static Activity openSignUp() throws ClassNotFoundException {
        return AccountHost.startWithConfig(new Intent(app(), RegisterUserDataActivity.class));
    }

    @Test
    public void signUpFromTheFirstStartPromptThenPickGenres() throws Exception {
        // The fragment that main shows first is the first-start prompt; it is kept so the end of
        // the test can see that it was replaced.
        Activity main = AccountHost.openMain();
        Fragment prompt = AccountHost.content(main);
        prompt.getView().findViewById(R.id.create_account_button).performClick();
        Activity register = AppHost.follow(0);
        ImageView demo = register.findViewById(R.id.demo_title_image_view);
        Drawable placeholder = register.getDrawable(R.drawable.placeholder);
        // The demo picture must load within 5000 and then differ in intrinsic height from the
        // placeholder drawable. That shows a real image replaced the placeholder, not just that
        // some drawable is set.
        assertTrue("demo title picture", AccountHost.until(() -> demo.getDrawable() != null, 5000));
        assertTrue(demo.getDrawable().getIntrinsicHeight() != placeholder.getIntrinsicHeight());

        fill(register, "newcomer");
        register.findViewById(R.id.create_account_button).performClick();
        // peekNextStartedActivity leaves the started intent in the queue, so the wait does not
        // consume it.
        AccountHost.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        assertTrue(register.isFinishing());
        Activity genres = AppHost.follow(0);
        assertTrue(genres instanceof RegisterGenresActivity);
        ViewGroup boxes = genres.findViewById(R.id.genre_radio_group);
        // The genres arrive from the server, and the click loop below only finds every name once
        // all five boxes exist.
        AccountHost.until(() -> boxes.getChildCount() == 5, 5000);
        // Family is listed twice, so its box is clicked twice and toggles back off. The selection
        // ends as Comedy and Mystery, which the account check below expects in lower case.
        for (String name : new String[]{"Comedy", "Mystery", "Family", "Family"}) {
            for (int i = 0; i < boxes.getChildCount(); i++) {
                CheckBox box = (CheckBox) boxes.getChildAt(i);
                if (box.getText().toString().equals(name)) {
                    box.performClick();
                }
            }
        }
        genres.findViewById(R.id.confirm_continue_button).performClick();
        AccountHost.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);

        // Unlike peek, getNextStartedActivity takes the intent off the queue; it must target
        // MainActivity.
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(genres.isFinishing());
        assertEquals("newcomer", UserSharedPreferences.readUserName(app()));
        // The account is read back from the server with the stored auth token, so the genres are
        // checked where they were saved, not on screen.
        String account = AccountHost.call("get_account_short", "{}", UserSharedPreferences.readAuthToken(app()));
        assertTrue(account, account.contains("\"Genres\":[\"comedy\",\"mystery\"]"));
        // Back on the main screen (singleTop), the first-start prompt offers parental controls.
        new Instrumentation().callActivityOnNewIntent(main, back);
        // In Robolectric, startActivity only records the intent, so it is handed to the running
        // main activity with callActivityOnNewIntent. The wait ends once the prompt fragment has
        // been swapped out.
        AccountHost.until(() -> AccountHost.content(main) != prompt, 5000);
        assertTrue(AccountHost.content(main) instanceof ParentalControlsFragment);
        TextView title = AccountHost.content(main).getView().findViewById(R.id.title_text_view);
        assertEquals(main.getString(R.string.parental_controls_after_register), title.getText().toString().trim());
    }

    @Test
    public void apiCodesShowOnTheirFields() throws Exception {
        // Each round below corrects the field that failed before and breaks the next one, so one
        // error is expected per submit.
        Activity register = openSignUp();
        fill(register, "reader");

        // The expected message says the user name reader is already taken, so this first error
        // comes from the server's answer.
        submit(register);
        assertEquals("This user name is already taken.", error(register, R.id.username_layout));

        type(register, R.id.username_view, "newcomer");
        type(register, R.id.email_view, "not-an-address");
        submit(register);
        assertEquals("Please enter a valid e-mail address.", error(register, R.id.email_layout));
        // A new submit clears the earlier user name error, so only the current problem shows.
        assertNull(error(register, R.id.username_layout));

        type(register, R.id.email_view, "newcomer@example.com");
        // Three characters is below the six the message names. Both fields match, so the length
        // rule fails rather than the confirm rule.
        typePassword(register, R.id.password_view, "abc");
        typePassword(register, R.id.confirm_password_view, "abc");
        submit(register);
        assertEquals("The password must have at least 6 characters.",
                String.valueOf(((PasswordEditText) register.findViewById(R.id.password_view)).getError()));

        typePassword(register, R.id.password_view, "secret-1");
        typePassword(register, R.id.confirm_password_view, "secret-1");
        // Month 0 is January, here of 2099, which makes the birth date lie in the future.
        pickBirthDate(register, 2099, 0, 1);
        submit(register);
        assertEquals("Please enter a valid date of birth.",
                String.valueOf(((DateEditText) register.findViewById(R.id.date_of_birth_view)).getError()));

        pickBirthDate(register, 1995, 2, 20);
        type(register, R.id.promo_code_view, "NOSUCHCODE");
        submit(register);
        assertEquals("This promo code is not valid.", error(register, R.id.promo_code_layout));
        // After the last rejected round, no screen has started and no one is logged in.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertFalse(UserSharedPreferences.readIsLogged(app()));
    }

    /** Taps Create account and waits for the server's answer (the progress dialog closes). */
    private static void submit(Activity register) {
        register.findViewById(R.id.create_account_button).performClick();
        // The latest dialog right after the click is taken to be the progress dialog; the wait for
        // it to close is capped at 5000.
        Dialog progress = ShadowDialog.getLatestDialog();
        AccountHost.until(() -> !progress.isShowing(), 5000);
    }

    private static String error(Activity register, int layoutId) {
        CharSequence error = ((TextInputLayout) register.findViewById(layoutId)).getError();
        // Returns null when the layout shows no error, so tests can use assertNull. Otherwise the
        // CharSequence is turned into a String for assertEquals.
        return error == null ? null : error.toString();
    }

    @Test
    public void emptyNamesAreCaughtBeforeSending() throws Exception {
        Activity register = openSignUp();
        fill(register, "newcomer");
        // Only the names field is cleared, so names_required is the one error the form can raise.
        type(register, R.id.names_view, "");

        submit(register);

        assertEquals(register.getString(R.string.names_required), error(register, R.id.names_layout));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // A direct login_device call for the account the form would have made. The test expects r
        // 100 in the reply, since the form never sent the data.
        assertTrue(AccountHost.call("login_device", "{\"login\":\"newcomer\",\"pass\":\"secret-1\","
                + "\"platform\":\"APHONE\",\"devID\":\"x\"}", null).contains("\"r\":100"));
    }

    @Test
    public void recreatedScreenKeepsNamesAndBirthDate() throws Exception {
        // An ActivityController is used so the same screen can be recreated later; setup takes it
        // through create, start and resume.
        ActivityController<RegisterUserDataActivity> controller =
                Robolectric.buildActivity(RegisterUserDataActivity.class).setup();
        // The form is filled only after the screen has its config.
        AccountHost.until(() -> controller.get().getConfig() != null, 5000);
        fill(controller.get(), "newcomer");
        // The date text is saved before recreate, so the restored field can be compared with
        // exactly what the picker produced.
        String date = ((DateEditText) controller.get().findViewById(R.id.date_of_birth_view)).getText();

        // recreate destroys the activity and builds a new one from saved instance state, so
        // controller.get now returns a different instance.
        controller.recreate();
        AppHost.settle(100);
        Activity register = controller.get();

        assertEquals("Nora Newcomer", ((EditText) register.findViewById(R.id.names_view)).getText().toString());
        DateEditText birthDate = register.findViewById(R.id.date_of_birth_view);
        assertEquals(date, birthDate.getText());
        // Both the shown text and the parsed date must survive. The click below then proves the
        // restored values are enough to reach the genre screen.
        assertNotNull(birthDate.getDate());
        assertEquals("secret-1", ((PasswordEditText) register.findViewById(R.id.password_view)).getText());
        register.findViewById(R.id.create_account_button).performClick();
        AccountHost.until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000);
        assertEquals(RegisterGenresActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
