package com.mivenix.android.util.espresso;

import android.support.test.espresso.IdlingResource;
import android.support.test.espresso.idling.CountingIdlingResource;

/**
 * One app-wide counter of work in progress. Espresso tests wait while it is above zero.
 */
public final class EspressoIdlingResource {

    private static final String RESOURCE = "GLOBAL";

    private static final CountingIdlingResource countingIdlingResource = new CountingIdlingResource(RESOURCE);

    private EspressoIdlingResource() {
    }

    public static void increment() {
        countingIdlingResource.increment();
    }

    /**
     * Some screens lower the count without raising it first (every SearchMenuActivity lowers it
     * once its search view is set up), so a decrement at zero is ignored instead of letting
     * CountingIdlingResource throw.
     */
    public static void decrement() {
        if (!countingIdlingResource.isIdleNow()) {
            countingIdlingResource.decrement();
        }
    }

    public static IdlingResource getIdlingResource() {
        return countingIdlingResource;
    }
}
