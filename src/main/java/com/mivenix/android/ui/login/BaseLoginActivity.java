/*
 * Base for login screens. It creates a LoginDelegate in onCreate and offers helpers that store
 * account data in UserSharedPreferences, broadcast a login success within the app, and set the
 * activity result. As the LoginView, it stores credentials and shows an error toast when fetching
 * the account fails.
 */
package com.mivenix.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;

public abstract class BaseLoginActivity extends BaseActivity implements LoginView {

    LoginDelegate loginDelegate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate exists only after super.onCreate has run, so subclasses must call super
        // first before they use it.
        loginDelegate = new LoginDelegate(this);
    }

    void deleteComicDemoContent() {
        IOUtils.deleteDirectoryContent(IOUtils.getComicDemoDir(this));
    }

    void saveDebuggable(boolean isDebugAccount) {
        UserSharedPreferences.saveIsDebuggable(this, isDebugAccount);
    }

    String getNativeLanguageCode() {
        return UserSharedPreferences.readNativeLanguageCode(this);
    }

    String getLearningLanguageCode() {
        return UserSharedPreferences.readLearningLanguageCode(this);
    }

    /**
     * Sends the "login_success" message on the "login_logout_event" action through
     * LocalBroadcastManager, so only receivers inside this process get it.
     */
    void broadcastLoginSuccess() {
        final Intent intent = new Intent("login_logout_event")
                .putExtra(
                        "broadcast_message",
                        "login_success");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void saveLanguages(String nativeCode, String learningCode) {
        UserSharedPreferences.saveNativeLanguageCode(this, nativeCode);
        UserSharedPreferences.saveLearningLanguageCode(this, learningCode);
    }

    void setResultOk() {
        setResult(RESULT_OK, null);
    }

    @Override
    public void saveCredentials(String userName, String password, String authToken) {
        // Uses the application context to store the token, user name and password.
        UserSharedPreferences.saveAuthToken(getApplicationContext(), authToken);
        UserSharedPreferences.saveUserName(getApplicationContext(), userName);
        UserSharedPreferences.savePassword(getApplicationContext(), password);
    }

    @Override
    public void onGetAccountFailed() {
        // Skips the toast while the activity is finishing.
        if (!isFinishing()) {
            showToast(R.string.api_message_error);
        }
    }
}
