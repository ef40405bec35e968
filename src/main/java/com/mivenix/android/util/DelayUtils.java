package com.mivenix.android.util;

import android.os.Handler;
import android.os.Looper;

public final class DelayUtils {

    private DelayUtils() {
    }

    /**
     * Runs the runnable on the main thread after the given number of seconds, so it may touch
     * views.
     */
    public static void delay(float seconds, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, (long) (seconds * 1000));
    }
}
