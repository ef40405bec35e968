package com.mivenix.android.ui.fragments.main;

import android.app.Activity;
import android.content.Context;

import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Brings the app from its launcher to the main screen for the catalogue tests: stores the
 * first-run answers through the app's own preferences (languages, terms, walkthrough, first start)
 * so that the splash routes straight on, then launches and follows it.
 */
public final class MainScreen {
    private MainScreen() {
    }

    /**
     * Stores the first-run answers: native English, learning Spanish. Also forgets the cached
     * responses an earlier test's app listed (the list is static, their files are gone), as the
     * main screen does when it closes.
     */
    public static void passFirstRun() {
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        AppHost.passFirstRun(true);
    }

    /** Launches the app and follows the splash to the main screen, its home loaded. */
    public static MainActivity open() throws ClassNotFoundException {
        passFirstRun();
        AppHost.launch(1800);
        Activity next = AppHost.follow(1500);
        if (!(next instanceof MainActivity)) {
            throw new AssertionError("the splash led to " + next);
        }
        return (MainActivity) next;
    }

    /** Claims a promo code for the signed-in reader through the app's API client. */
    public static void claimPromo(String code) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        RetrofitManager.getInstance(app).buildClaimPromoCodeCall(app, new ClaimPromoCodeRequest(code)).execute();
    }
}
