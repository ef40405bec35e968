package com.mivenix.android.activity;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.stubserver.StubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
     * Starts the API stand-in, and drops what a new process starts without but a test's JVM keeps
     * in statics from the last test: the app's list of cached URLs (whose files went with that
     * test) and the local broadcast manager (with the receivers of that test's screens).
     */
    public static StubServer startApi() {
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return AppHost.startApi();
    }

    /**
     * As {@link #startApi()}, with the stand-in's seed data in a copy whose lists have the given
     * page size, so that a few items fill several pages.
     */
    public static StubServer startApi(int pageSize) throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/data/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        seed.addProperty("pageSize", pageSize);
        File dir = Files.createTempDirectory("seed").toFile();
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.data", dir.getPath());
        try {
            return startApi();
        } finally {
            System.clearProperty("stubserver.data");
        }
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

    /** Picks an item of the main screen's drawer menu, as a tap on it would. */
    public static void drawerItem(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Starts the app with the first run done and an account signed in; returns its main screen. */
    public static MainActivity mainSignedInAlready() throws ClassNotFoundException {
        AppHost.launch(2000);
        return (MainActivity) AppHost.follow(2500);
    }
}
