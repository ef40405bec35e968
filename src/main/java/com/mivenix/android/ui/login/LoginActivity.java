/*
 * Runs a sign-in screen: it checks that username and password are filled, hands them to
 * loginDelegate, and reacts to the delegate's callbacks by saving credentials, opening the
 * device-limit screen, or routing to MainActivity once the account arrives. It also offers
 * password recovery, and it handles a reset link carried by the launching intent by asking for a
 * new password and posting it with the link's username and token. The sign-in button is made
 * unclickable when an attempt starts and clickable again by validation, by failure callbacks and
 * by the unchanged-language success path. Network callbacks check isFinishing before touching the
 * UI, so replies that arrive after the screen starts closing show nothing.
 */
package com.mivenix.android.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.DeviceController;
import com.mivenix.android.DeviceIdGenerator;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.model.Account;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.DeviceAuthorization;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ResetPasswordTokenRequest;
import com.mivenix.android.network.request.SendLoginLookupRequest;
import com.mivenix.android.network.request.SendPasswordResetRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.HintEditText;
import com.mivenix.android.ui.controls.text.PasswordEditText;
import com.mivenix.android.util.FabricUtil;

public class LoginActivity extends BaseLoginActivity {

    static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Any recovery input containing this character is sent as an email address; any other input is
     * sent as a username.
     */
    private static final String AT_SIGN = "@";

    /**
     * These views are filled in by ButterKnife.bind in onCreate, so they are null before that
     * call.
     */
    @BindView(R.id.sign_in_button)
    ColoredButton signInButton;

    @BindView(R.id.forgotten_pass_button)
    Button forgottenPassButton;

    @BindView(R.id.username_view)
    HintEditText usernameView;

    @BindView(R.id.password_view)
    HintEditText passwordView;

    @BindView(R.id.parent_view)
    LinearLayout parentView;

    @BindView(R.id.background_layout)
    RelativeLayout backgroundLayout;

    /**
     * The intent whose reset link this activity has handled.
     */
    private Intent handledLinkIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView, or the inflated layout would not use it.
        setupBackground();

        setContentView(R.layout.activity_login);
        // Binding must come before setupButtons and addListeners, because both read the bound
        // views.
        ButterKnife.bind(this);

        setupButtons();

        // fetch config
        fetchConfig(savedInstanceState);

        addListeners();
    }

    private void setupBackground() {
        // The theme changes in only two cases: the extra is present and false, or the device is a
        // tablet. The first branch wins, so a tablet with the extra set to false gets AppTheme.
        // With neither case, the theme is left as it is.
        if (getIntent().hasExtra("isFullscreenEnabled") &&
                !getIntent().getExtras().getBoolean("isFullscreenEnabled")) {
            // fullscreen explicitly disabled, use the regular app theme
            setTheme(R.style.AppTheme);
        } else if (DeviceController.isTablet(this)) {
            // tablets get a transparent theme
            setTheme(R.style.Theme_Transparent);
        }
    }

    private void setupButtons() {
        // When Done is pressed on the password keyboard, the action is reported as consumed,
        // whether or not a login starts. Any other action id returns false, so the default
        // handling still runs.
        passwordView.setOnEditorActionListener((v, id, keyEvent) -> {
            boolean checked = false;
            if (id == EditorInfo.IME_ACTION_DONE) {
                // only log in when the password field shows no error
                if (passwordView.getEditText().getError() == null && checkWifiAndAsk()) {
                    attemptLogin();
                }
                checked = true;
            }
            return checked;
        });
        // Returning false lets the touch continue to the parent's normal handling after the
        // keyboard is hidden.
        parentView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
    }

    private void showForgottenPassDialog() {
        showForgottenPasswordDialog(R.string.send, this::onForgottenPasswordConfirmed);
    }

    private void onForgottenPasswordConfirmed(String input) {
        boolean isEmail = input.contains(AT_SIGN);
        String platform = DeviceController.getAndroidPlatform(this);
        String lang = UserSharedPreferences.readNativeLanguageCode(getApplicationContext());
        RetrofitManager mRetrofitManager = RetrofitManager.getInstance(this);

        // Server errors and transport failures both end in the same generic error toast. API
        // errors go through handleApiError with a callback that does nothing.
        CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean> callbackPassReset =
                new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(this) {

            @Override
            public void onSuccess(Boolean response) {
                if (!isFinishing()) {
                    showPasswordRecoverySuccess();
                }
            }

            @Override
            public void onApiError(int errorCode) {
                if (!isFinishing()) {
                    handleApiError(errorCode, new EmptyCallback());
                }
            }

            @Override
            public void onServerError(int errorCode) {
                if (!isFinishing()) {
                    showToast(R.string.api_message_error);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    showToast(R.string.api_message_error);
                }
            }
        };

        if (isEmail) {

            mRetrofitManager.buildSendLoginLookupCall(this,
                    new SendLoginLookupRequest(platform, lang, input)).enqueue(callbackPassReset);
        } else {

            mRetrofitManager.buildSendPasswordResetCall(this,
                    new SendPasswordResetRequest(platform, lang, input)).enqueue(callbackPassReset);
        }
    }


    /**
     * Shown only from the recovery success path, and only while the activity is not finishing.
     */
    void showPasswordRecoverySuccess() {
        showCallbackDialog(R.string.password_recovery_success,
                R.string.password_recovery_success_detailed, new EmptyCallback());
    }

    /**
     * Starts a login only when config is loaded and both fields are filled. It is reached from the
     * sign-in button or the keyboard's Done action, each only after checkWifiAndAsk returns true.
     */
    private void attemptLogin() {

        // Without config, the user is asked to retry and loading starts again. In this branch the
        // button's clickability is left untouched.
        if (config == null) {
            showToast(R.string.please_try_again); // config is null
            loadConfig();
            return;
        }

        // areFieldsValid runs right after this and makes the button clickable again on every path.
        // Repeated logins are therefore held back by the delegate's in-progress flags rather than
        // by the button.
        signInButton.setClickable(false);

        // check if fields are ok
        if (areFieldsValid()) {
            hideKeyboard();

            String platformId = DeviceController.getAndroidPlatform(this);
            String deviceId = DeviceIdGenerator.readDeviceId(this);

            // The authorization code is passed as an empty string here, unlike the other values,
            // which come from the device.
            loginDelegate.login(this, usernameView.getText(), passwordView.getText(),
                    platformId, deviceId, "");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Links are checked on every resume, not only in onCreate. That way, a link delivered
        // later through onNewIntent is also processed.
        handleDeepLinks();
    }

    private void handleDeepLinks() {
        Uri appLinkData = getIntent().getData();
        // Each intent's link is handled once, so a resume does not stack a second dialog.
        if (appLinkData != null && getIntent() != handledLinkIntent) {
            // The intent is marked before parsing, so a link whose path cannot be split is also
            // examined only once.
            handledLinkIntent = getIntent();
            String path = appLinkData.getPath();
            // Drops the first character of the path and splits the rest at the first slash. For
            // example, "/alice/abc" gives username "alice" and token "abc", and "/a/b/c" gives
            // username "a" and token "b/c". A path like "/alice", or an empty path, has no slash
            // left, so no dialog appears.
            String output = TextUtils.isEmpty(path) ? "" : path.substring(1, path.length());
            int position = output.indexOf("/");
            if (position >= 0) {
                String username = output.substring(0, position);
                String token = output.substring(position + 1, output.length());
                showNewPasswordDialog(username, token);
            }
        }
    }

    private void showNewPasswordDialog(String username, String token) {

        // With autoDismiss off, Confirm leaves the dialog open, so an empty password can show its
        // error. The dialog closes only through Cancel or changePassword's success callback.
        new MaterialDialog.Builder(this)
                .title(R.string.new_password)
                .autoDismiss(false)
                .customView(R.layout.dialog_new_password_layout, true)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {

                    // The cast relies on password_view in the dialog layout being a
                    // PasswordEditText.
                    PasswordEditText editText = (PasswordEditText) dialog.findViewById(R.id.password_view);
                    String newPassword = editText.getText();

                    if (TextUtils.isEmpty(newPassword)) {
                        editText.setError(getString(R.string.password_required));
                    } else {
                        changePassword(dialog, username, newPassword, token);
                    }
                }).negativeText(R.string.cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .build().show();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the following onResume read its link. It is also a new
        // object, so the identity check in handleDeepLinks treats it as unhandled.
        setIntent(intent);
    }

    /**
     * Posts the new password with the link's token. On success, the returned auth token is saved
     * with the username and password, and the flow continues as a normal login through
     * fetchAccount and onGetAccountSuccess. On any error the dialog stays open, so the user can
     * try again.
     */
    private void changePassword(MaterialDialog dialog, String username, String newPassword, String token) {

        RetrofitManager mRetrofitManager = RetrofitManager.getInstance(this);

        mRetrofitManager.buildResetPasswordTokenCall(this,
                new ResetPasswordTokenRequest(username, token, newPassword))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<String>, String>(this) {

            @Override
            public void onSuccess(String authToken) {
                if (!isFinishing()) {
                    saveCredentials(username, newPassword, authToken);

                    // fetch account
                    loginDelegate.fetchAccount(LoginActivity.this);
                    // The dialog is dismissed only after credentials are saved and the account
                    // fetch has started.
                    dialog.dismiss();
                }
            }

            @Override
            public void onApiError(int errorCode) {
                if (!isFinishing()) {
                    handleApiError(errorCode, new EmptyCallback());
                }
            }

            @Override
            public void onServerError(int errorCode) {
                if (!isFinishing()) {
                    showToast(R.string.api_message_error);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    showToast(R.string.api_message_error);
                }
            }
        });
    }

    /**
     * Username is checked before password, so each call marks at most one field, and the soft
     * keyboard is raised so that field can be corrected. Example: empty username and empty
     * password set only the username error.
     */
    private boolean areFieldsValid() {
        // The button becomes clickable again whatever the result, which undoes the change
        // attemptLogin made just before.
        signInButton.setClickable(true);
        boolean isValid = false;
        if (TextUtils.isEmpty(usernameView.getText())) {
            usernameView.setError(getString(R.string.username_required));
            showSoftKeyboard();
        } else if (TextUtils.isEmpty(passwordView.getText())) {
            passwordView.setError(getString(R.string.password_required));
            showSoftKeyboard();
        } else {
            isValid = true;
        }
        return isValid;
    }


    @OnClick({R.id.sign_in_button, R.id.forgotten_pass_button})
    public void onClick(View view) {
        // Both buttons act only when checkWifiAndAsk returns true.
        switch (view.getId()) {
            case R.id.forgotten_pass_button:
                if (checkWifiAndAsk()) {
                    showForgottenPassDialog();
                }
                break;
            case R.id.sign_in_button:
                if (checkWifiAndAsk()) {
                    attemptLogin();
                }
                break;
        }
    }


    private void addListeners() {
        usernameView.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in a field clears any error that areFieldsValid set on it.
                if (usernameView.hasError()) {
                    usernameView.clearError();
                }
            }
        });
        passwordView.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordView.hasError()) {
                    passwordView.clearError();
                }
            }
        });

        // A click on the background layout closes the screen without logging in.
        backgroundLayout.setOnClickListener(v -> finish());
    }

    /**
     * The delegate calls this after it has saved the credentials and started the account fetch, so
     * the screen stays open until onGetAccountSuccess.
     */
    @Override
    public void onDeviceAuthorized() {
        dismissProgressDialog();
        FabricUtil.logLogin(true);
    }

    @Override
    public void onDeviceNotAuthorized(String username, String password, DeviceAuthorization deviceAuthorization) {
        // Only username and password are stored here, because no auth token comes with an
        // unauthorized device. The authorization data then goes to DeviceLimitActivity as JSON
        // under "authorization".
        saveCredentials(username, password);
        startDeviceLimitActivity(deviceAuthorization.toJson());
    }

    private void startDeviceLimitActivity(String deviceAuthorizationJson) {
        startActivity(new Intent(LoginActivity.this, DeviceLimitActivity.class)
                .putExtra("authorization", deviceAuthorizationJson));
    }

    private void saveCredentials(String username, String password) {
        UserSharedPreferences.saveUserName(getApplicationContext(), username);
        UserSharedPreferences.savePassword(getApplicationContext(), password);
    }

    @Override
    public void onLoginApiError(int errorCode) {
        if (!isFinishing()) {
            dismissProgressDialog();
            // The callback passed to handleApiError makes the button clickable again and logs a
            // failed login.
            handleApiError(errorCode, message -> {
                signInButton.setClickable(true);
                FabricUtil.logLogin(false);
                return false;
            });
        }
    }
    /**
     * Server errors and transport failures share the same cleanup in onLoginFailed.
     */
    @Override
    public void onLoginServerError(int errorCode) {
        onLoginFailed();
    }

    @Override
    public void onLoginFailure(Throwable throwable) {
        onLoginFailed();
    }

    private void onLoginFailed() {
        if (!isFinishing()) {
            dismissProgressDialog();
            signInButton.setClickable(true);
            FabricUtil.logLogin(false);
        }
    }

    @Override
    public void onGetAccountSuccess(Account account) {
        if (!isFinishing()) {
            onAccountFetched(account);
        }
    }

    private void onAccountFetched(Account account) {
        deleteComicDemoContent();
        saveDebuggable(account.isDebugAccount());

        String primaryLanguageCode = getNativeLanguageCode();
        String learningLanguageCode = getLearningLanguageCode();

        // The broadcast goes out before the branch, so both paths announce the login.
        broadcastLoginSuccess();

        // If the account's languages match the stored ones, this screen returns RESULT_OK and
        // finishes. MainActivity is started only when this activity is the task root, so there is
        // still a screen to land on. Otherwise the account's languages are saved, and MainActivity
        // opens in a new task with updateLanguage set.
        if (primaryLanguageCode.equals(account.getPrimaryLanguage()) && learningLanguageCode.equals(account.getLearnLanguage())) {
            // languages are unchanged
            signInButton.setClickable(true);
            setResultOk();
            if (isTaskRoot()) {
                startMainActivity();
            }
            finish();
        } else {
            saveLanguages(account.getPrimaryLanguage(), account.getLearnLanguage());
            startMainActivityNewTask();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    private void startMainActivityNewTask() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("updateLanguage", true);
        startActivity(mainIntent);
    }

    /**
     * A callback that returns false and does nothing else, used where handleApiError or a dialog
     * needs a callback but no follow-up is wanted.
     */
    private static class EmptyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }

}
