package com.mivenix.android.ui.splash;

import android.app.Activity;
import android.content.Intent;

import com.mivenix.android.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities as AppHost does but keeps their controllers, so that a test can end them as
 * the system would (pause, stop, destroy). An activity left alive keeps its receivers on the
 * app-wide LocalBroadcastManager, which outlives the test and would answer the next test's
 * broadcasts.
 */
public final class OwnedActivities {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Starts the manifest's launcher activity with the Play billing stand-in connected, and runs
     * the looper for the given time.
     */
    public Activity launch(long settleMs) throws ClassNotFoundException {
        Activity activity = start(AppHost.launcherIntent());
        AppHost.settle(settleMs);
        return activity;
    }

    /**
     * Creates, starts and resumes the activity that the intent names.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Ends every activity started here.
     */
    public void endAll() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }
}
