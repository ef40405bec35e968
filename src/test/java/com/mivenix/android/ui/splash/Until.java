package com.mivenix.android.ui.splash;

import android.content.Intent;

import com.mivenix.android.host.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until something the app does in its own time has happened, so tests wait
 * no longer than the app needs.
 */
public final class Until {
    private Until() {
    }

    /**
     * Settles until the condition holds or at most maxMs have passed; returns the condition.
     */
    public static boolean holds(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 100) {
            AppHost.settle(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Settles until the app has asked to start an activity; returns the name of its class, or null.
     */
    public static String started(long maxMs) {
        holds(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, maxMs);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
