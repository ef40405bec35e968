/*
 * Walks a fresh install from the splash through the native-language and learning-language pickers,
 * the terms and the walkthrough to the main screen. Unlike the other tests, this one does not call
 * passFirstRun, so the whole first-run path runs. Each step takes the activity the previous one
 * started with AppHost.follow. Until.started is compared with the class name of the next started
 * activity, and Until.holds polls a view condition. After each step the test checks the
 * preferences that step wrote. tearDown stops the API server directly.
 */
package com.mivenix.android.ui.splash;

import android.app.Activity;
import android.app.Application;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.ReusableLanguageActivity;
import com.mivenix.android.activity.TermsConditionsActivity;
import com.mivenix.android.activity.WalkthroughActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void firstRunGoesThroughLanguagesTermsAndWalkthroughToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppHost.launch(0);
        // The splash starts the language picker and finishes itself.
        assertEquals(ReusableLanguageActivity.class.getName(), Until.started(5000));
        assertTrue(splash.isFinishing());

        Activity picker = AppHost.follow(0);
        // The first picker sets the native language, and Spanish becomes "ES".
        pick(picker, "Spanish");
        picker.findViewById(R.id.next_done_button).performClick();

        Activity learning = AppHost.follow(0);
        assertTrue(learning instanceof ReusableLanguageActivity);
        pick(learning, "English");
        // The native language is not offered to learn.
        assertEquals(3, ((RadioGroup) learning.findViewById(R.id.language_radio_group)).getChildCount());
        learning.findViewById(R.id.next_done_button).performClick();
        // Both codes are saved only once the learning picker's button is tapped.
        assertEquals("ES", UserSharedPreferences.readNativeLanguageCode(app));
        assertEquals("EN", UserSharedPreferences.readLearningLanguageCode(app));

        Activity terms = AppHost.follow(0);
        assertTrue(terms instanceof TermsConditionsActivity);
        // The accept button is enabled only once the terms have loaded, so it is polled for up to
        // 5000 ms.
        assertTrue(Until.holds(() -> terms.findViewById(R.id.accept_button).isEnabled(), 5000));
        TextView body = terms.findViewById(R.id.terms_condition_text_view);
        // The terms appear in the chosen native language, and their version 3 is stored as the
        // last version once they are accepted.
        assertTrue(body.getText().toString().contains("versión 3"));
        terms.findViewById(R.id.accept_button).performClick();
        assertTrue(UserSharedPreferences.readTermsAgreed(app));
        assertEquals(3, UserSharedPreferences.readLastTermsVersion(app));

        // follow waits 100 ms here before taking the started walkthrough activity.
        Activity walkthrough = AppHost.follow(100);
        assertTrue(walkthrough instanceof WalkthroughActivity);
        walkthrough.findViewById(R.id.skip_done_button).performClick();
        AppHost.settle(100);
        assertTrue(UserSharedPreferences.readWalkThroughSeen(app));
        // A wait of 0 checks at once that skipping the walkthrough already started MainActivity.
        assertEquals(MainActivity.class.getName(), Until.started(0));
    }

    /**
     * Waits for the picker to list the config's languages, then checks the one shown by that name.
     */
    private static void pick(Activity activity, String displayName) {
        RadioGroup group = activity.findViewById(R.id.language_radio_group);
        // The buttons are built from the config once it loads, so the test waits for at least one
        // before searching.
        assertTrue(Until.holds(() -> group.getChildCount() > 0, 5000));
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Matches the displayed name exactly and clicks the first button that carries it.
            if (button.getText().toString().equals(displayName)) {
                button.performClick();
                return;
            }
        }
        // Reached only when no button shows that name, which fails the test with the name it
        // looked for.
        throw new AssertionError("no language " + displayName);
    }
}
