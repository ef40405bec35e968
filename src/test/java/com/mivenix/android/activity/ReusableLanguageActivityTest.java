/*
 * Checks the back arrow on the learning-language step of ReusableLanguageActivity, opened with FR
 * as the native language code. Back must finish the step and restart the same screen without that
 * code, so it asks for the native language again. Both stored language codes must stay EN, so the
 * FR passed in is never saved.
 */
package com.mivenix.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.RadioGroup;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.splash.Until;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReusableLanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void backFromTheLearningStepAsksForTheNativeLanguageAgainAndStoresNothing() throws Exception {
        Activity learning = AppHost.start(new Intent(app, ReusableLanguageActivity.class)
                .putExtra("nativeLanguageCode", "FR"));
        RadioGroup languages = learning.findViewById(R.id.language_radio_group);
        // The language choices are filled in asynchronously; waiting for the first radio button
        // makes sure the screen has loaded before back is pressed.
        assertTrue(Until.holds(() -> languages.getChildCount() > 0, 5000));

        learning.findViewById(R.id.back_arrow_button).performClick();

        assertTrue(learning.isFinishing());
        // This takes the next intent Robolectric recorded as started on the app, which is the one
        // the back arrow launched.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReusableLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("nativeLanguageCode"));
        assertEquals("EN", UserSharedPreferences.readNativeLanguageCode(app));
        assertEquals("EN", UserSharedPreferences.readLearningLanguageCode(app));
    }
}
