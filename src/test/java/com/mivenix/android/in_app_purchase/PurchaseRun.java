package com.mivenix.android.in_app_purchase;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.mivenix.android.R;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.host.PlayBillingHost;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;
import com.mivenix.android.network.request.GetEntitlementRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the purchase tests share: the app started past its first-run screens with the seeded
 * account signed in, the screens a card opens, their dialogs, and the server's view of what the
 * account owns.
 */
public final class PurchaseRun {
    private PurchaseRun() {
    }

    /**
     * Starts a test's run: forgets earlier tests, and stores the first-run answers (English native,
     * Spanish learning, terms agreed, walkthrough and first-start prompt seen), so that the splash
     * goes on to the main screen.
     */
    public static void pastFirstRun() {
        forgetEarlierTests();
        AppHost.passFirstRun(true);
    }

    /**
     * Past the first run, signs the seeded reader in, and launches the app with the given billing
     * service in the Play Store's place. Returns the splash, which has restored purchases and asked
     * for the main screen.
     */
    public static Activity startSignedIn(IInAppBillingService.Stub billing) throws ClassNotFoundException {
        pastFirstRun();
        AppHost.signIn("reader", "reader123");
        return launch(billing);
    }

    /**
     * Starts the manifest's launcher, as AppHost.launch does, with the given billing service
     * connected in the Play Store's place, and runs until the splash has asked for its next screen.
     */
    public static Activity launch(IInAppBillingService.Stub billing) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingHost.install(app, billing);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity splash = AppHost.start(intent);
        settleUntil(splash::isFinishing, 10000);
        return splash;
    }

    /**
     * Drops what earlier tests in this JVM left in static state, which outlives a test: the app's
     * list of cached answers (whose files and server sessions are gone), and the local broadcast
     * manager with the receivers of their activities, which are never destroyed.
     */
    private static void forgetEarlierTests() {
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Opens a details screen as a card does (TitleActivity with "key", BundleActivity with
     * "bundle_key") and runs until its description shows, which it does once the details are in.
     */
    public static Activity open(Class<? extends Activity> screen, String extra, String key)
            throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = AppHost.start(new Intent(app, screen).putExtra(extra, key));
        TextView description = activity.findViewById(R.id.description_text_view);
        settleUntil(() -> description.isShown() && description.length() > 0, 10000);
        return activity;
    }

    /**
     * Runs the looper in short steps until the condition holds or the time is up.
     */
    public static void settleUntil(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 100) {
            AppHost.settle(100);
        }
    }

    /**
     * Runs until the app asks for an activity of the given type, and returns whether it did.
     * Activities asked for meanwhile are dropped.
     */
    public static boolean settleUntilStarted(Class<? extends Activity> screen, long maxMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (long t = 0; t < maxMs; t += 100) {
            for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    return true;
                }
            }
            AppHost.settle(100);
        }
        return false;
    }

    /**
     * Runs until a dialog other than the given one and other than a progress dialog shows, and
     * returns it (null if none came).
     */
    public static Dialog nextDialog(Dialog previous) {
        settleUntil(() -> showingDialog(previous) != null, 10000);
        return showingDialog(previous);
    }

    /**
     * The last shown dialog that still shows, other than the given one and other than a progress
     * dialog, or null.
     */
    public static Dialog showingDialog(Dialog previous) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog != previous && dialog.isShowing() && !isProgress(dialog)) {
                found = dialog;
            }
        }
        return found;
    }

    /**
     * The message of an AlertDialog or the content of a MaterialDialog.
     */
    public static String text(Dialog dialog) {
        TextView view = dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView()
                : (TextView) dialog.findViewById(android.R.id.message);
        return view.getText().toString();
    }

    public static void pressPositive(Dialog dialog) {
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Whether any dialog (a progress dialog included) still shows.
     */
    public static boolean anyDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isProgress(Dialog dialog) {
        return dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getProgressBar() != null;
    }

    /**
     * Claims a promo code for the signed-in account through the app's own claim_promocode call,
     * as the promo code tab does.
     */
    public static void claim(String code) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitManager.getInstance(app).buildClaimPromoCodeCall(app, new ClaimPromoCodeRequest(code)).execute();
    }

    /**
     * Whether the server has the full title in the signed-in account's library, asked through the
     * app's own get_entitlement call (309: not in the library).
     */
    public static boolean owns(String titleKey) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        CallResultWrapper<LibraryTitle> answer = RetrofitManager.getInstance(app)
                .buildGetEntitlementCall(app, new GetEntitlementRequest(titleKey)).execute().body();
        return answer.getCallResult().getErrorCode() == 0 && !answer.getCallResult().getData().isPreview();
    }

    /**
     * Whether the app logged (through Crashlytics) a message containing the text.
     */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
