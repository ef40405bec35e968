/*
 * Callbacks through which LoginDelegate reports login and account results to its screen. The
 * delegate also calls isFinishing to skip work on a closing screen, and saveCredentials to store
 * the returned token.
 */
package com.mivenix.android.ui.login;

import com.mivenix.android.model.Account;
import com.mivenix.android.model.DeviceAuthorization;

interface LoginView {

    void onDeviceAuthorized();

    void onDeviceNotAuthorized(String username, String password, DeviceAuthorization deviceAuthorization);

    void onLoginApiError(int errorCode);

    void onLoginServerError(int errorCode);

    void onLoginFailure(Throwable throwable);

    boolean isFinishing();

    void onGetAccountSuccess(Account account);

    void onGetAccountFailed();

    void saveCredentials(String username, String password, String authToken);
}
