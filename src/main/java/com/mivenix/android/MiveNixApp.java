package com.mivenix.android;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for static helpers that are not handed one
 * (EncryptionUtils).
 */
public class MiveNixApp extends Application {

    /**
     * Build number. It is sent as the app version when a device logs in.
     */
    public static final int APP_NUMBER = 1;

    /**
     * Version name shown on the account screen next to the build number.
     */
    public static final String APP_VERSION = "1.0";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
