/*
 * Decides where the app goes after the splash. When the view reports the config is ready, it waits
 * SPLASH_DURATION and then routes in order: language screen, terms screen, walkthrough, then the
 * main screen, fetching the library first when a user name is stored and the device is online.
 * Config and library failures become toasts, the bad-connection dialog with network listening, or
 * closing the screen. The view and network delegate come from the constructor; the purchase helper
 * is set later, and `onDestroy` releases both.
 */
package com.mivenix.android.ui.splash;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.mivenix.android.R;
import com.mivenix.android.activity.ReusableLanguageActivity;
import com.mivenix.android.activity.TermsConditionsActivity;
import com.mivenix.android.activity.WalkthroughActivity;
import com.mivenix.android.delegate.NetworkDelegate;
import com.mivenix.android.in_app_purchase.PurchaseHelper;
import com.mivenix.android.network.ApiHelper;

import java.net.UnknownHostException;

class SplashPresenter implements SplashContract.Presenter {

    /**
     * The delay in ms between `onFetchReady` and routing; it is static and not final.
     */
    private static long SPLASH_DURATION = 1500; // in millis
    private SplashContract.View view;
    private Runnable runnable = null;
    private NetworkDelegate networkDelegate;

    private PurchaseHelper purchaseHelper;

    SplashPresenter(@NonNull SplashContract.View view,
                    @NonNull NetworkDelegate networkDelegate) {
        this.view = view;
        this.networkDelegate = networkDelegate;
    }

    @Override
    public void onViewBound(Bundle savedInstanceState) {
        view.startAnimation();
        view.fetchConfig(savedInstanceState);
        view.startClearFromRecentService();
        view.showVersionNumber();
    }

    @Override
    public void onDestroy() {
        // The helper is null if the screen is destroyed before the config became ready, since it
        // is set only then.
        if (purchaseHelper != null) {
            purchaseHelper.onDestroy();
        }
        networkDelegate.onDestroy();
    }

    @Override
    public void onFetchReady() {
        handleIntents();
    }

    @Override
    public void onFetchFailedApi() {
        boolean isOnline = view.checkWifiAndAsk();
        // When `checkWifiAndAsk` returns false, no toast is shown here.
        if (isOnline) {
            view.showToast(R.string.server_error);
        }
    }

    @Override
    public void onFetchFailedServer(int statusCode) {
        // A timeout starts network listening, so a later reconnection can reload the config from
        // the activity.
        if (statusCode == ApiHelper.CODE_REQUEST_TIMEOUT) { // bad connection
            listenForNetworkChanges();
            view.showBadConnectionAsk();
        } else {
            view.showToast(R.string.server_error);
        }
    }

    @Override
    public void onFetchFailed(Throwable throwable) {
        // Only UnknownHostException closes the screen; any other throwable is ignored here.
        if (throwable instanceof UnknownHostException) {
            view.finish();
        }
    }

    @Override
    public void setupPurchaseHelper(PurchaseHelper helperInstance) {
        this.purchaseHelper = helperInstance;
    }

    private void handleIntents() {
        // `new Handler()` binds to the calling thread's Looper, so `onFetchReady` must run on a
        // Looper thread such as the main thread.
        final Handler handler = new Handler();
        runnable = () -> {
            // The field is read when the task runs, and it removes any still-pending post of that
            // runnable from this handler.
            handler.removeCallbacks(runnable);

            String learningLanguageCode = view.readLearningLanguageCode();
            String nativeLanguageCode = view.readNativeLanguageCode();
            // The codes must be non-null. Learning "EN" with native "EN" opens the language
            // screen, while "EN" with any other native code goes on to the terms check.
            boolean languagesEnabled = learningLanguageCode.equals("EN") && nativeLanguageCode.equals("EN");

            if (languagesEnabled) {
                view.openActivity(ReusableLanguageActivity.class);
            } else {
                // Terms count as accepted only if the flag is set and the stored version equals
                // the config's. For example, agreed version 3 against a current version 4 reopens
                // the terms screen.
                boolean termsAccepted = view.readTermsAgreed() && view.getTermsAndConditionsVersion() == view.readLastTermsVersion();
                if (!termsAccepted) {
                    view.openActivity(TermsConditionsActivity.class);
                } else {
                    boolean walkThroughSeen = view.readWalkThroughSeen();
                    if (!walkThroughSeen) {
                        view.openActivity(WalkthroughActivity.class);
                    } else {
                        String userName = view.readUserName();
                        // With no stored user name, the main screen opens without a library fetch;
                        // the name must be non-null.
                        if (userName.isEmpty()) {
                            view.openMainActivity();
                        } else {
                            if (view.isDeviceOnline()) {
                                fetchLibrary();
                            } else {
                                // Offline with a stored user, the main screen opens without
                                // fetching the library.
                                view.openMainActivity();
                            }
                        }
                    }
                }
            }
        };
        handler.postDelayed(runnable, SPLASH_DURATION);

    }

    private void fetchLibrary() {
        view.fetchLibrary(message -> {
            final String throwable = message.getData().getString("Throwable");
            // -1 is the default when a key is absent, and it acts as the "no error" marker.
            final int serverError = message.getData().getInt("onServerError", -1);
            final int apiError = message.getData().getInt("onApiError", -1);
            if (throwable != null) {
                Crashlytics.log("Throwable in fetchLibrary" + throwable);
                view.showToast(R.string.server_error);
            } else if (serverError != -1) {
                Crashlytics.log("Fetch library server error: " + serverError);
                // Only a timeout is acted on; other server codes are just logged and no screen is
                // opened.
                switch (serverError) {
                    case ApiHelper.CODE_REQUEST_TIMEOUT:
                        listenForNetworkChanges();
                        view.showBadConnectionAsk();
                        break;
                }
            } else if (apiError != -1) {
                Crashlytics.log("Fetch library API error: " + apiError);
                view.showToast(R.string.server_error);
            } else {
                view.openMainActivity();
            }
            return false;
        });
    }

    private void listenForNetworkChanges() {
        networkDelegate.listenForNetworkChanges();
    }
}
