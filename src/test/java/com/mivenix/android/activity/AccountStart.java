package com.mivenix.android.activity;

import android.app.Activity;
import android.content.Context;

import com.mivenix.android.host.AppHost;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Gets a test from the app's start to its main screen with the seeded account signed in: the
 * first-run choices are stored through the app's own preferences, the account signs in through
 * the sign-in screen, then the launcher runs and the splash routes to the main screen.
 */
public final class AccountStart {
    /** The terms version of the stand-in's seed data. */
    private static final int TERMS_VERSION = 3;

    private AccountStart() {
    }

    /**
     * Starts the API stand-in, and empties the app's list of cached URLs, which a new process
     * starts without (the list is static, and the files it names went with the last test).
     */
    public static StubServer startApi() {
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        return AppHost.startApi();
    }

    /** Stores the first-run choices (English speaker learning Spanish, terms, walkthrough, prompt). */
    public static void firstRunDone() {
        Context context = RuntimeEnvironment.getApplication();
        UserSharedPreferences.saveNativeLanguageCode(context, "EN");
        UserSharedPreferences.saveLearningLanguageCode(context, "ES");
        UserSharedPreferences.saveTermsAgreed(context);
        UserSharedPreferences.saveLastTermsVersion(context, TERMS_VERSION);
        UserSharedPreferences.saveWalkThroughSeen(context);
        UserSharedPreferences.saveFirstStartPassed(context, true);
    }

    /** Signs in the seeded reader and starts the app; returns its main screen. */
    public static MainActivity mainSignedIn() throws ClassNotFoundException {
        firstRunDone();
        AppHost.signIn("reader", "reader123");
        return mainSignedInAlready();
    }

    /** Starts the app with the first run done and an account signed in; returns its main screen. */
    public static MainActivity mainSignedInAlready() throws ClassNotFoundException {
        AppHost.launch(2000);
        return (MainActivity) AppHost.follow(2500);
    }
}
