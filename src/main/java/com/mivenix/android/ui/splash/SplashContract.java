/*
 * Defines the contract between the splash presenter and the splash screen. The View side supplies
 * stored user state, config values, dialogs and navigation. The Presenter side receives the bind
 * event, config-fetch results and teardown.
 */
package com.mivenix.android.ui.splash;

import android.os.Bundle;
import android.os.Handler;

import com.mivenix.android.in_app_purchase.PurchaseHelper;

interface SplashContract {

    interface Presenter {

        /**
         * Called once the view's widgets are bound; it starts the animations, the config fetch,
         * the service and the version label.
         */
        void onViewBound(Bundle savedInstanceState);

        void onDestroy();

        void onFetchReady();

        void onFetchFailedApi();

        /**
         * A timeout code triggers the bad-connection dialog; any other code gets a server-error
         * toast.
         */
        void onFetchFailedServer(int statusCode);

        void onFetchFailed(Throwable throwable);

        void setupPurchaseHelper(PurchaseHelper helperInstance);
    }

    interface View {

        void startAnimation();

        void startClearFromRecentService();

        void finish();

        void fetchConfig(Bundle savedInstanceState);

        String readLearningLanguageCode();

        String readNativeLanguageCode();

        boolean readTermsAgreed();

        int getTermsAndConditionsVersion();

        int readLastTermsVersion();

        boolean readWalkThroughSeen();

        String readUserName();

        boolean isDeviceOnline();

        /**
         * The presenter shows a server-error toast only when this returns true.
         */
        boolean checkWifiAndAsk();

        void showToast(int idStringRes);

        void showBadConnectionAsk();

        /**
         * The callback's Message data carries a "Throwable" string, an "onServerError" int or an
         * "onApiError" int; a message with none of these means success.
         */
        void fetchLibrary(Handler.Callback callback);

        void showVersionNumber();

        void openMainActivity();

        void openActivity(Class activity);
    }
}
