package com.mivenix.android.ui.fragments;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.saved_instance_state.SaveInstanceStateManager;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.CallResult;
import com.mivenix.android.model.Promo;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;
import com.mivenix.android.network.request.OrderPreviewRequest;
import com.mivenix.android.ui.controls.text.HintEditText;
import com.mivenix.android.ui.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Brings the library tests from the app's start to its main screen (first-run answers stored
 * through the app's own preferences, the seeded reader signed in through the sign-in screen), and
 * reads and answers the dialogs the app shows.
 */
public final class LibraryStart {
    private LibraryStart() {
    }

    /**
     * Stores the first-run answers (English speaker learning Spanish, terms, walkthrough, prompt)
     * in a fresh process.
     */
    public static void firstRunDone() {
        freshProcess();
        AppHost.passFirstRun(true);
    }

    /**
     * Closes the test's activities, leaves a fresh process for the next test and stops the API
     * stand-in.
     */
    public static void tearDown() {
        Screens.closeAll();
        freshProcess();
        AppHost.stopApi();
    }

    /**
     * Starts the app's process-wide singletons afresh, as in a new process: Robolectric keeps an
     * app class's statics from test to test, while each test has new files and preferences.
     */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(ComicDownloadDelegate.class, "instance", null);
        ReflectionHelpers.setStaticField(CachedUrlsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RetrofitManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SaveInstanceStateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // ButterKnife ignores clicks until the main looper has run the re-enabling of the last one.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Starts the app with nobody signed in; returns its main screen. */
    public static MainActivity main() throws ClassNotFoundException {
        firstRunDone();
        return launch();
    }

    /** Signs in the seeded reader, then starts the app; returns its main screen. */
    public static MainActivity mainSignedIn() throws ClassNotFoundException {
        signIn();
        return launch();
    }

    /**
     * Stores the first-run answers and signs in the seeded reader through the app's sign-in
     * screen, as AppHost.signIn does, waiting for the account however long the host takes.
     */
    public static void signIn() throws ClassNotFoundException {
        firstRunDone();
        Application app = RuntimeEnvironment.getApplication();
        Activity login = AppHost.start(new Intent(app, LoginActivity.class));
        // The sign-in screen signs in once it has the app's configuration.
        Screens.await("the configuration", () -> ReflectionHelpers.getField(login, "config") != null, 20000);
        ((HintEditText) login.findViewById(R.id.username_view)).getEditText().setText("reader");
        ((HintEditText) login.findViewById(R.id.password_view)).getEditText().setText("reader123");
        login.findViewById(R.id.sign_in_button).performClick();
        Screens.await("the sign-in", login::isFinishing, 30000);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Starts the app; returns its main screen. */
    public static MainActivity launch() throws ClassNotFoundException {
        Screens.launch(1800);
        return (MainActivity) Screens.follow(2000);
    }

    /**
     * Claims a promo code for the signed-in account through the app's own call, as the promo
     * screen does; its titles join the library.
     */
    public static void claim(String code) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        CallResult<Promo> result = RetrofitManager.getInstance(context)
                .buildClaimPromoCodeCall(context, new ClaimPromoCodeRequest(code)).execute().body().getCallResult();
        if (result.getErrorCode() != 0) {
            throw new AssertionError("claim_promocode " + code + ": " + result.getErrorCode());
        }
    }

    /** Orders a title's preview for the signed-in account through the app's own call. */
    public static void orderPreview(String titleKey) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        CallResult<Boolean> result = RetrofitManager.getInstance(context)
                .buildOrderPreviewCall(context, new OrderPreviewRequest(titleKey)).execute().body().getCallResult();
        if (result.getErrorCode() != 0) {
            throw new AssertionError("order_preview " + titleKey + ": " + result.getErrorCode());
        }
    }

    /** Selects a tab of the main screen (1 browse, 2 home, 3 library, 4 account) and settles. */
    public static void selectTab(MainActivity main, int position) {
        main.mainFragment.tabs.getTabAt(position).select();
        Screens.settle(300);
    }

    /** Opens a title's screen as its card does, and waits for its details. */
    public static Activity openTitle(String key) throws ClassNotFoundException {
        Activity title = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TitleActivity.class)
                .putExtra("key", key), 500);
        Screens.await("the title's details", () -> ((TextView) title.findViewById(R.id.title_text_view))
                .getText().length() > 0 && dialog() == null, 20000);
        return title;
    }

    /** Taps Help in an activity's navigation drawer. */
    public static void help(Activity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        Screens.settle(100);
    }

    /** The showing dialog that was opened last, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the showing dialog, or null when none shows. */
    public static String dialogMessage() {
        Dialog dialog = dialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the showing alert dialog; the
     * dialog hands the tap on through the main looper, which runs it.
     */
    public static void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible view of the tree with this text, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
