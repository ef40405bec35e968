package com.mivenix.android.activity;

import android.support.design.widget.NavigationView;

import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.stubserver.StubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
    private AccountStart() {
    }

    /**
     * Starts the API stand-in as AppHost.startApi does, with the seed data in a copy whose lists
     * have the given page size, so that a few items fill several pages.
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
            return AppHost.startApi();
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /** Signs in the seeded reader and starts the app; returns its main screen. */
    public static MainActivity mainSignedIn() throws ClassNotFoundException {
        AppHost.passFirstRun(true);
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
