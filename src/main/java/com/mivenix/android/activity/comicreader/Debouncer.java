package com.mivenix.android.activity.comicreader;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs only the last of a burst of requests. Each call cancels the pending runnable and schedules
 * the new one after the delay, on the main looper.
 */
class Debouncer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    void debounce(Runnable runnable, long delayMs) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = runnable;
        handler.postDelayed(runnable, delayMs);
    }
}
