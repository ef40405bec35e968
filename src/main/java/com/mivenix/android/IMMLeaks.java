/*
 * Looks up three hidden InputMethodManager fields by reflection once, then registers an activity
 * lifecycle callback that nulls the served and next-served views whenever an activity is
 * destroyed, if they sit in that activity's window. The callback reuses the Field objects and the
 * single manager instance captured here. While it reads and clears both fields, it holds the
 * monitor of the object stored in mH. If any of the three fields is missing, a warning is logged
 * and no callback is registered.
 */
package com.mivenix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Up to Android 6.0 the InputMethodManager keeps the last focused view (mServedView and
 * mNextServedView) after its activity is destroyed, which keeps the whole activity in memory.
 * Those references are cleared when the activity that owns them is destroyed.
 */
public final class IMMLeaks {

    private static final String TAG = IMMLeaks.class.getSimpleName();

    private IMMLeaks() {
    }

    public static void fixFocusedViewLeak(Application application) {
        // Later releases clear the views themselves and hide these fields from reflection.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
        final Field servedView;
        final Field nextServedView;
        final Field lock;
        try {
            servedView = InputMethodManager.class.getDeclaredField("mServedView");
            nextServedView = InputMethodManager.class.getDeclaredField("mNextServedView");
            // mH is read only for its value, which serves as the monitor for the clearing below.
            lock = InputMethodManager.class.getDeclaredField("mH");
            servedView.setAccessible(true);
            nextServedView.setAccessible(true);
            lock.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "InputMethodManager fields not found", e);
            // With a field missing, the app runs without the workaround.
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                // The window's root view identifies this activity; a served view belongs to it
                // only when its own root is the same object.
                View root = activity.getWindow().getDecorView().getRootView();
                try {
                    synchronized (lock.get(imm)) {
                        clearIfInWindow(imm, servedView, root);
                        clearIfInWindow(imm, nextServedView, root);
                    }
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "Could not clear the served view", e);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Compares roots by reference, so a view focused in the window of another activity that is
     * still alive is left in place.
     */
    private static void clearIfInWindow(InputMethodManager imm, Field field, View root) throws IllegalAccessException {
        View view = (View) field.get(imm);
        if (view != null && view.getRootView() == root) {
            field.set(imm, null);
        }
    }
}
