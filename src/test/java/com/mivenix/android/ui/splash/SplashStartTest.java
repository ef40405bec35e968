package com.mivenix.android.ui.splash;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void launcherShowsSplashThenBadConnectionWhenNoServerAnswers() throws Exception {
        AppHost.apiSilent();
        // Cached calls wait 30 s for an answer before they fall back to the (empty) cache.
        Activity activity = AppHost.launch(32000);

        assertTrue(activity instanceof SplashScreenActivity);
        assertNotNull(activity.findViewById(R.id.logo_image));
        TextView version = activity.findViewById(R.id.version_text_view);
        assertTrue(version.getText().length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.internet_settings_detailed), message.getText().toString());
    }
}
