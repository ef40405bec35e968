package com.mivenix.android.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mivenix.android.R;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.text.HintEditText;
import com.mivenix.android.ui.login.LoginActivity;
import com.mivenix.stubserver.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and runs under Robolectric: points the app's API root at a loopback
 * port of this machine, starts the manifest's launcher activity and the activities the app starts,
 * and runs the main looper while the app's background work (network, files) goes on in real time.
 */
public final class AppHost {
    /** The terms version of the stand-in's seed data. */
    private static final int TERMS_VERSION = 3;
    private static int port;
    private static ServerSocket silent;
    private static StubServer server;

    private AppHost() {
    }

    /**
     * The loopback port the app's API root and online probe point at. Chosen once per JVM, before
     * any app class reads the root.
     */
    public static synchronized int port() {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("mivenix.api.root", "http://127.0.0.1:" + port + "/m/v2/");
            System.setProperty("mivenix.online.probe", "http://127.0.0.1:" + port + "/");
        }
        return port;
    }

    /**
     * Starts the API stand-in on the port with fresh state from its seed data (a running one is
     * stopped first), and returns it.
     */
    public static synchronized StubServer startApi() {
        int p = port();
        stopApi();
        // Static state outlives a test under Robolectric: the list of cached calls would name the
        // cache files of an earlier test, activities of earlier tests, never destroyed, would
        // still hear the app's local broadcasts, and a test that ended right after a tap would
        // leave ButterKnife ignoring taps until a re-enabling post that never runs.
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // IOUtils resolves external storage once per JVM; keep this test's storage there too.
        String storage = ReflectionHelpers.getStaticField(IOUtils.class, "STORAGE_DIR");
        new File(storage).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage));
        try {
            server = StubServer.start(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    /**
     * Stores what the first-run screens store, through the app's own preferences: English speaker
     * learning Spanish (the seeded account's languages), the terms agreed and the walkthrough seen;
     * and whether the main screen's first-start prompt was answered.
     */
    public static void passFirstRun(boolean firstStartPassed) {
        Application app = RuntimeEnvironment.getApplication();
        UserSharedPreferences.saveNativeLanguageCode(app, "EN");
        UserSharedPreferences.saveLearningLanguageCode(app, "ES");
        UserSharedPreferences.saveTermsAgreed(app);
        UserSharedPreferences.saveLastTermsVersion(app, TERMS_VERSION);
        UserSharedPreferences.saveWalkThroughSeen(app);
        UserSharedPreferences.saveFirstStartPassed(app, firstStartPassed);
    }

    /**
     * Stops the API stand-in, if it runs, and frees the port from {@link #apiSilent()}.
     */
    public static synchronized void stopApi() {
        if (server != null) {
            server.stop();
            server = null;
        }
        apiReleased();
    }

    /**
     * Binds the port without answering: calls time out, as with a server that can't be reached.
     */
    public static synchronized void apiSilent() {
        int p = port();
        stopApi();
        if (silent == null) {
            try {
                silent = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Frees the port from {@link #apiSilent()}.
     */
    public static synchronized void apiReleased() {
        if (silent != null) {
            try {
                silent.close();
            } catch (IOException ignored) {
            }
            silent = null;
        }
    }

    /**
     * Connects the Play billing stand-in and returns the intent for the activity that the manifest
     * names as the launcher, as the home screen would start it.
     */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingHost.install(app);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        return intent;
    }

    /**
     * Starts the activity that the manifest names as the launcher, connects the Play billing
     * stand-in, and runs the looper for the given time.
     */
    public static Activity launch(long settleMs) throws ClassNotFoundException {
        Activity activity = start(launcherIntent());
        settle(settleMs);
        return activity;
    }

    /**
     * Creates, starts and resumes the activity that the intent names.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the next activity that the app asked for, if any, and runs the looper; returns it, or
     * null when the app started none.
     */
    public static Activity follow(long settleMs) throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Activity activity = start(next);
        settle(settleMs);
        return activity;
    }

    /**
     * Signs in through the app's own sign-in screen (user name, password, Sign in), as a user
     * would, and closes it once the account is fetched.
     */
    public static void signIn(String userName, String password) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = start(new Intent(app, LoginActivity.class));
        ((HintEditText) login.findViewById(R.id.username_view)).getEditText().setText(userName);
        ((HintEditText) login.findViewById(R.id.password_view)).getEditText().setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        settle(1500);
        login.finish();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Runs the main looper for about the given time, the clock in step with real time, so that
     * delayed tasks fire and results from background threads are delivered.
     */
    public static void settle(long ms) {
        long step = 25;
        for (long t = 0; t < ms; t += step) {
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }
}
