package com.mivenix.android.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.PlayBillingStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts a Play billing service where the Play Store would be, under Robolectric: binding the billing
 * intent then connects to the given binder.
 */
public final class PlayBillingHost {
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    private PlayBillingHost() {
    }

    /**
     * Connects the stand-in service, which never sells.
     */
    public static void install(Application application) {
        install(application, new PlayBillingStandIn());
    }

    /**
     * Connects any billing service binder, e.g. a test's own.
     */
    public static void install(Application application, IBinder billingService) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE),
                new ComponentName(VENDING_PACKAGE, PlayBillingStandIn.class.getName()),
                billingService);
    }
}
