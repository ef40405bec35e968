package com.mivenix.android.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.main.MainFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the account tests share: the app opened on its main screen, and other devices of the
 * seeded account talking to the API stand-in directly.
 */
public final class AccountHost {
    private AccountHost() {
    }

    /**
     * Ends a test: runs what the last taps posted (ButterKnife's clicks stay off for every later
     * test until their posted re-enable runs), then stops the API stand-in.
     */
    public static void stop() {
        AppHost.settle(50);
        AppHost.stopApi();
    }

    /**
     * Launches the app, follows the splash to the screen it opens (the main screen once the first
     * run is passed) and waits until that screen shows its content.
     */
    public static Activity openMain() throws ClassNotFoundException {
        AppHost.launch(0);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Activity main = AppHost.follow(0);
        until(() -> content(main) != null, 5000);
        AppHost.settle(300);
        return main;
    }

    /**
     * Starts the screen the intent names and waits until it has the app's config, which its
     * buttons need.
     */
    public static Activity startWithConfig(Intent intent) throws ClassNotFoundException {
        Activity activity = AppHost.start(intent);
        until(() -> ((BaseActivity) activity).getConfig() != null, 5000);
        return activity;
    }

    /**
     * Opens the sign-in screen from the main screen's My Account tab, as a user would.
     */
    public static Activity openSignIn(Activity main) throws ClassNotFoundException {
        MainFragment mainFragment = (MainFragment) content(main);
        mainFragment.tabs.getTabAt(4).select();
        mainFragment.myAccountFragment.getView().findViewById(R.id.open_sign_in_button).performClick();
        return AppHost.follow(500);
    }

    /**
     * The fragment in the main screen's content area, or null.
     */
    public static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Runs the main looper until the condition holds or at most maxMs have passed; returns the
     * condition.
     */
    public static boolean until(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 100) {
            AppHost.settle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Signs the seeded account in on another device; returns the answer's JSON.
     */
    public static String signInElsewhere(String deviceId) throws IOException {
        return call("login_device", "{\"login\":\"reader\",\"pass\":\"reader123\",\"platform\":\"IPAD\","
                + "\"devID\":\"" + deviceId + "\",\"devDesc\":\"iPad " + deviceId + "\"}", null);
    }

    /**
     * Sends one API call to the stand-in, with a session token or none; returns the answer.
     */
    public static String call(String name, String json, String token) throws IOException {
        URL url = new URL("http://127.0.0.1:" + AppHost.port() + "/m/v2/m.aspx/" + name);
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) {
            http.setRequestProperty("tkn", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
