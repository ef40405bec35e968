package com.mivenix.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManagerGlobal;

import com.mivenix.android.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The activity stack as Android keeps it, for tests that go from screen to screen: an activity
 * started over another pauses and stops the one below (its window stops drawing and laying out),
 * and when the top one finishes it is destroyed and the one below comes back.
 */
public final class Screens {
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private Screens() {
    }

    /** Starts the manifest's launcher (with the Play billing stand-in) on an empty stack. */
    public static Activity launch(long settleMs) throws ClassNotFoundException {
        stack.clear();
        return start(AppHost.launcherIntent(), settleMs);
    }

    /**
     * Ends the test's activities, top first, as closing the app would, so none of them hears the
     * next test's broadcasts.
     */
    public static void closeAll() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.pop();
            try {
                top.pause().stop().destroy();
            } catch (RuntimeException | Error ended) {
                // already paused, stopped or destroyed by the app itself
            }
        }
    }

    /** Starts the activity the intent names over the top one, and runs the looper. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent, long settleMs) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            windowStopped(below.get(), true);
        }
        stack.push(controller);
        settle(settleMs);
        return controller.get();
    }

    /** Starts the next activity the app asked for; returns it, or null when there is none. */
    public static Activity follow(long settleMs) throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        return start(next, settleMs);
    }

    /**
     * Runs the looper until the condition holds; fails when it does not within the time given
     * (the host may be slow, so tests wait for what they expect rather than for a fixed time).
     */
    public static void await(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            settle(50);
        }
    }

    /** Waits for the app to start an activity, then starts it over the top one. */
    public static Activity awaitNext(long timeoutMs, long settleMs) throws ClassNotFoundException {
        await("an activity to start",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMs);
        return follow(settleMs);
    }

    /** The activity on top of the stack. */
    public static Activity top() {
        return stack.peek().get();
    }

    /**
     * Stops or restarts an activity's window as Android does when the activity stops or starts
     * again (Robolectric keeps it drawing): a stopped window neither lays out nor draws.
     */
    private static void windowStopped(Activity activity, boolean stopped) {
        ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "setStoppedState",
                ReflectionHelpers.ClassParameter.from(IBinder.class, activity.getWindow().getAttributes().token),
                ReflectionHelpers.ClassParameter.from(boolean.class, stopped));
    }

    /**
     * Runs the looper as AppHost.settle does, then destroys finished activities on top and brings
     * the one below back.
     */
    public static void settle(long ms) {
        AppHost.settle(ms);
        boolean popped = false;
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.pop();
            top.pause().stop().destroy();
            popped = true;
        }
        while (popped && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            if (below.get().isFinishing()) {
                stack.pop().destroy();
                continue;
            }
            windowStopped(below.get(), false);
            below.restart().resume().topActivityResumed(true);
            popped = false;
            AppHost.settle(100);
        }
    }
}
