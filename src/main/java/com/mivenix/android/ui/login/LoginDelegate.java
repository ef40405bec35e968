/*
 * Sends the login and account requests for a LoginView and reports each outcome back to it. login
 * does nothing while a login or an account fetch is in flight, and two boolean fields track this.
 * A successful login with an authorized device saves credentials and calls fetchAccount. That call
 * ends in onGetAccountSuccess or onGetAccountFailed on the view.
 */
package com.mivenix.android.ui.login;

import android.content.Context;

import com.mivenix.android.DeviceController;
import com.mivenix.android.MiveNixApp;
import com.mivenix.android.model.Account;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.DeviceAuthorization;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetAccountRequest;
import com.mivenix.android.network.request.LoginDeviceRequest;

class LoginDelegate {

    /**
     * Set for the duration of one login request, and login is skipped while it is true. In the
     * success callback it is cleared only when the view is not finishing.
     */
    boolean loginInProgress;
    /**
     * Set by fetchAccount until its reply arrives. It also blocks login, so no new login can start
     * while the account is being fetched.
     */
    boolean accountFetchInProgress;
    LoginView view;

    LoginDelegate(LoginView view) {
        this.view = view;
    }

    void login(Context context, String username, String password,
               String platformId, String deviceId, String authorizationCode) {
        // A call made while either flag is set is dropped with no callback to the view.
        if (!loginInProgress && !accountFetchInProgress) {

            loginInProgress = true;

            final String deviceName = DeviceController.getDeviceName();
            final int appNumber = MiveNixApp.APP_NUMBER;

            RetrofitManager retrofitManager = RetrofitManager.getInstance(context);

            LoginDeviceRequest payload = new LoginDeviceRequest(
                    username,
                    password,
                    platformId,
                    deviceId,
                    deviceName,
                    authorizationCode,
                    appNumber);

            retrofitManager
                    .buildLoginCall(context, payload)
                    .enqueue(new CallbackErrorHandler<CallResultWrapper<DeviceAuthorization>,
                    DeviceAuthorization>(context) {
                @Override
                public void onSuccess(DeviceAuthorization deviceAuthorization) {
                    if (!view.isFinishing()) {
                        // Credentials are saved first, then fetchAccount sets its flag, then the
                        // view is told. When loginInProgress is cleared below, the fetch flag is
                        // already blocking new logins.
                        if (deviceAuthorization.isDeviceAuthorized()) {
                            view.saveCredentials(username, password, deviceAuthorization.getAuthToken());
                            fetchAccount(context);
                            view.onDeviceAuthorized();
                        } else {
                            view.onDeviceNotAuthorized(username, password, deviceAuthorization);
                        }
                        loginInProgress = false;
                    }
                }

                // Each error path notifies the view and then clears the flag, whether or not the
                // view is finishing.
                @Override
                public void onApiError(int errorCode) {
                    view.onLoginApiError(errorCode);
                    loginInProgress = false;
                }

                @Override
                public void onServerError(int errorCode) {
                    view.onLoginServerError(errorCode);
                    loginInProgress = false;
                }

                @Override
                public void onFailure(Throwable t) {
                    view.onLoginFailure(t);
                    loginInProgress = false;
                }
            });
        }
    }

    /**
     * Also called directly by the view, for example after a password reset. It does not check
     * accountFetchInProgress, so every call starts a new request.
     */
    void fetchAccount(Context context) {
        accountFetchInProgress = true;

        RetrofitManager retrofitManager = RetrofitManager.getInstance(context);

        retrofitManager.buildGetAccountCall(context, new GetAccountRequest())
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Account>, Account>(context) {

            @Override
            public void onSuccess(Account account) {
                accountFetchInProgress = false;
                view.onGetAccountSuccess(account);
            }

            @Override
            public void onApiError(int errorCode) {
                accountFetchInProgress = false;
                view.onGetAccountFailed();
            }

            @Override
            public void onServerError(int errorCode) {
                accountFetchInProgress = false;
                view.onGetAccountFailed();
            }

            @Override
            public void onFailure(Throwable t) {
                accountFetchInProgress = false;
                view.onGetAccountFailed();
            }
        });

    }
}
