/*
 * Writes usage events as info-level entries to the Android log, tagged with the class's simple
 * name; each public method logs one fixed message, and the sign-up and login methods add whether
 * it succeeded.
 */
package com.mivenix.android.util;

import android.util.Log;

/**
 * Usage events, written to the Android log.
 */
public final class FabricUtil {

    private static final String TAG = FabricUtil.class.getSimpleName();

    private FabricUtil() {
    }

    public static void logSignUp(boolean success) {
        Log.i(TAG, "Sign up, success: " + success);
    }

    public static void logLogin(boolean success) {
        Log.i(TAG, "Login, success: " + success);
    }

    public static void logOpenedComicReader() {
        Log.i(TAG, "Opened comic reader");
    }

    public static void logPromptedToRate() {
        Log.i(TAG, "Prompted to rate");
    }
}
