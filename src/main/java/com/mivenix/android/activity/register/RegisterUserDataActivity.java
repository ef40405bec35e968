/*
 * Collects registration details from a form, checks them on the device, and sends a sign-up
 * request. On success it moves on to the genre screen. onCreate binds the views, restores saved
 * field values, wires keyboard actions and starts loading a demo title image. A submit runs
 * areFieldsValid, which stops at the first empty or mismatched field, and then signUpCall. Its
 * callbacks either store the returned token and credentials, or show each server error code on the
 * field it concerns. The shouldContact flag is set from the checkbox row and sent with the
 * request.
 */
package com.mivenix.android.activity.register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.DeviceController;
import com.mivenix.android.DeviceIdGenerator;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.DemoTitle;
import com.mivenix.android.model.ErrMsg;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetDemoTitleRequest;
import com.mivenix.android.network.request.SignUpRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.text.DateEditText;
import com.mivenix.android.ui.controls.text.PasswordEditText;
import com.mivenix.android.util.FabricUtil;

import java.util.Date;
import java.util.List;

public class RegisterUserDataActivity extends BaseActivity {


    /**
     * Bundle keys that carry each form field across recreation; onSaveInstanceState writes them
     * and checkSavedInstanceState reads the same keys back.
     */
    private static final String USERNAME_KEY = "username";
    private static final String EMAIL_KEY = "email";
    private static final String PASSWORD_KEY = "password";
    private static final String CONFIRM_PASSWORD_KEY = "confirm_password";
    private static final String NAMES_KEY = "names";
    private static final String DATE_OF_BIRTH_KEY = "date_of_birth";
    private static final String PROMO_CODE_KEY = "promo_code";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.username_view)
    TextInputEditText usernameView;
    @BindView(R.id.username_layout)
    TextInputLayout usernameLayout;
    @BindView(R.id.email_view)
    EditText emailView;
    @BindView(R.id.email_layout)
    TextInputLayout emailLayout;
    @BindView(R.id.password_view)
    PasswordEditText passwordView;
    @BindView(R.id.confirm_password_view)
    PasswordEditText confirmPasswordView;
    @BindView(R.id.names_view)
    TextInputEditText namesView;
    @BindView(R.id.names_layout)
    TextInputLayout namesLayout;
    @BindView(R.id.date_of_birth_view)
    DateEditText dateOfBirthView;
    @BindView(R.id.promo_code_view)
    TextInputEditText promoCodeView;
    @BindView(R.id.promo_code_layout)
    TextInputLayout promoCodeLayout;
    @BindView(R.id.parent_view)
    LinearLayout parentView;
    @BindView(R.id.news_updates_checkbox)
    CheckBox newsUpdatesCheckbox;
    @BindView(R.id.demo_title_image_view)
    LoadableImageView demoTitleImageView;

    /**
     * Sent to the server as the contact preference. It changes only through onCheckboxViewClicked,
     * so it stays false until the checkbox row is tapped, whatever the checkbox's initial state.
     */
    private boolean shouldContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_data);
        ButterKnife.bind(this);
        // fetchConfig runs before any field is restored. Later error lookups read
        // getConfig().getErrMessages().
        fetchConfig(savedInstanceState);
        checkSavedInstanceState(savedInstanceState);
        getSupportActionBar().setTitle(R.string.registration);
        // Returning true for Next consumes the action, so the keyboard's own focus move does not
        // compete with the jump to the date field and its picker dialog.
        namesView.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                namesView.clearFocus();
                dateOfBirthView.requestFocus();
                dateOfBirthView.showChooseDateDialog();
                handled = true;
            }
            return handled;
        });
        // Done on the last field submits the form directly, as the create-account button does, and
        // then hides the keyboard.
        promoCodeView.setOnEditorActionListener((view, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                attemptRegister();
                hideKeyboard();
                return true;
            }
            return false;
        });
        // Returns false so the touch is not consumed; tapping empty space hides the keyboard
        // without blocking other touch handling.
        parentView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
        dateOfBirthView.setNextView(promoCodeView);
        getDemoTitleThumb();
    }

    /**
     * Loads only the thumbnail of a demo title, using the stored language codes and the device's
     * download quality. All failure callbacks are empty, so on any error the image simply stays
     * unloaded.
     */
    private void getDemoTitleThumb() {
        getRetrofitInstance()
                .buildGetDemoTitleCall(this, new GetDemoTitleRequest(
                        DeviceController.getAndroidPlatform(this),
                        UserSharedPreferences.readNativeLanguageCode(this),
                        UserSharedPreferences.readLearningLanguageCode(this),
                        DeviceController.getTitleDownloadQuality(this)))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<DemoTitle>, DemoTitle>(this) {
                    @Override
                    public void onSuccess(DemoTitle result) {
                        demoTitleImageView.load(result.getImageUrl(), false);
                    }

                    @Override
                    public void onApiError(int apiError) {

                    }

                    @Override
                    public void onServerError(int serverError) {

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * A null bundle means a fresh start, so the fields keep their layout defaults. The date is
     * restored only when present, because a null serializable is saved when no date was picked.
     */
    private void checkSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            usernameView.setText(savedInstanceState.getString(USERNAME_KEY));
            emailView.setText(savedInstanceState.getString(EMAIL_KEY));
            passwordView.getEditText().setText(savedInstanceState.getString(PASSWORD_KEY));
            confirmPasswordView.getEditText().setText(savedInstanceState.getString(CONFIRM_PASSWORD_KEY));
            namesView.setText(savedInstanceState.getString(NAMES_KEY));
            Date dateOfBirth = (Date) savedInstanceState.getSerializable(DATE_OF_BIRTH_KEY);
            if (dateOfBirth != null) {
                dateOfBirthView.setDate(dateOfBirth);
            }
            promoCodeView.setText(savedInstanceState.getString(PROMO_CODE_KEY));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(USERNAME_KEY, usernameView.getText().toString());
        outState.putString(EMAIL_KEY, emailView.getText().toString());
        outState.putString(PASSWORD_KEY, passwordView.getText());
        outState.putString(CONFIRM_PASSWORD_KEY, confirmPasswordView.getText());
        outState.putString(NAMES_KEY, namesView.getText().toString());
        // getDate may be null here; checkSavedInstanceState checks for that before calling
        // setDate.
        outState.putSerializable(DATE_OF_BIRTH_KEY, dateOfBirthView.getDate());
        outState.putString(PROMO_CODE_KEY, promoCodeView.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.create_account_button, R.id.checkbox_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_account_button:
                attemptRegister();
                break;
            case R.id.checkbox_view:
                // performClick toggles the checkbox first, so onCheckboxViewClicked reads the new
                // checked state rather than the old one.
                newsUpdatesCheckbox.performClick();
                onCheckboxViewClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Dims the demo image to 40% opacity when unchecked and shows it fully when checked. The flag
     * and the image always change together.
     */
    private void onCheckboxViewClicked() {
        if (newsUpdatesCheckbox.isChecked()) {
            demoTitleImageView.setAlpha(1F);
            shouldContact = true;
        } else {
            demoTitleImageView.setAlpha(0.4F);
            shouldContact = false;
        }
    }

    /**
     * The progress dialog is shown only when validation passes, and every signUpCall callback
     * dismisses it.
     */
    private void attemptRegister() {
        if (areFieldsValid()) {
            signUpCall(usernameView.getText().toString(), emailView.getText().toString(),
                    passwordView.getText(), namesView.getText().toString(), dateOfBirthView.getDate(),
                    promoCodeView.getText().toString(), "");
            showProgressDialog();
        }
    }

    /**
     * Checks fields in a fixed order and reports only the first problem. For example, if both
     * username and email are empty, only the username error is shown. Earlier errors are cleared
     * first, so a stale message never stays once its field is fixed. Passwords must be non-empty
     * and equal as strings; the promo code is optional.
     */
    private boolean areFieldsValid() {
        boolean valid = false;
        clearFieldErrors();
        if (TextUtils.isEmpty(usernameView.getText().toString())) {
            usernameLayout.setError(getString(R.string.username_required));
            usernameView.requestFocus();
        } else if (TextUtils.isEmpty(emailView.getText().toString())) {
            emailLayout.setError(getString(R.string.email_required));
            emailView.requestFocus();
        } else if (TextUtils.isEmpty(passwordView.getText())) {
            passwordView.setError(getString(R.string.password_required));
        } else if (TextUtils.isEmpty(confirmPasswordView.getText())) {
            confirmPasswordView.setError(getString(R.string.password_required));
        } else if (!(passwordView.getText().equals(confirmPasswordView.getText()))) {
            confirmPasswordView.setError(getString(R.string.passwords_dont_match));
        } else if (TextUtils.isEmpty(namesView.getText().toString())) {
            namesLayout.setError(getString(R.string.names_required));
            namesView.requestFocus();
        } else if (TextUtils.isEmpty(dateOfBirthView.getText())) {
            dateOfBirthView.setError(getString(R.string.date_of_birth_required));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Finds the server-supplied message whose code matches errorId and shows it on the layout. If
     * no entry matches, nothing is shown, although clearFieldErrors has already removed the old
     * errors.
     */
    void showLayoutError(int errorId, TextInputLayout errorLayout) {
        List<ErrMsg> errors = getConfig().getErrMessages();
        for (int i = 0; i < errors.size(); i++) {
            if (errorId == errors.get(i).getCode()) {
                errorLayout.setError(errors.get(i).getDisplayMessage());
                errorLayout.requestFocus();
                break;
            }
        }
    }

    /**
     * Same lookup as showLayoutError, but for the date field, which takes the error itself and is
     * not given focus.
     */
    void showDateFieldError(int errorId, DateEditText errorField) {
        List<ErrMsg> errors = getConfig().getErrMessages();
        for (int i = 0; i < errors.size(); i++) {
            if (errorId == errors.get(i).getCode()) {
                errorField.setError(errors.get(i).getDisplayMessage());
                break;
            }
        }
    }

    /**
     * Gathers the stored language codes and the device identity, then sends them together with the
     * form values. Every callback first checks isFinishing, so no dialog, preference or navigation
     * work runs once the screen is closing.
     */
    private void signUpCall(String userName, String email, String password, String names,
                            Date dateOfBirth, String promoCode, String advert) {
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(this);
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(this);
        String platform = DeviceController.getAndroidPlatform(this);
        String deviceId = DeviceIdGenerator.readDeviceId(this);
        String deviceName = DeviceController.getDeviceName();
        RetrofitManager manager = RetrofitManager.getInstance(this);
        manager.buildSignUpCall(this, new SignUpRequest(nativeLanguageCode, learningLanguageCode,
                userName, password, names, email, dateOfBirth, shouldContact, promoCode, advert,
                platform, deviceId, deviceName))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<String>, String>(this) {
                    @Override
                    public void onSuccess(String result) {
                        // Stores the returned token, and the username and password as submitted,
                        // before leaving, so the next screens can use them.
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            UserSharedPreferences.saveAuthToken(RegisterUserDataActivity.this, result);
                            UserSharedPreferences.saveUserName(RegisterUserDataActivity.this,
                                    userName);
                            UserSharedPreferences.savePassword(RegisterUserDataActivity.this,
                                    password);
                            FabricUtil.logSignUp(true);
                            navigateToGenres();
                        }
                    }

                    @Override
                    public void onApiError(int apiError) {
                        // Errors are cleared again because the server result replaces any earlier
                        // field errors. Known codes are shown on their own field, and all other
                        // codes go to the shared handler.
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            clearFieldErrors();
                            switch (apiError) {
                                case ApiHelper.CODE_INVALID_LOGIN_NAME:
                                case ApiHelper.CODE_LOGIN_NAME_IN_USE:
                                    showLayoutError(apiError, usernameLayout);
                                    break;
                                case ApiHelper.CODE_INVALID_PASSWORD:
                                    showLayoutError(apiError, passwordView.getTextInputLayout());
                                    break;
                                case ApiHelper.CODE_INVALID_EMAIL:
                                    showLayoutError(apiError, emailLayout);
                                    break;
                                case ApiHelper.CODE_BAD_DATE_FORMAT:
                                    showDateFieldError(apiError, dateOfBirthView);
                                    break;
                                case ApiHelper.CODE_INVALID_PROMO_CODE:
                                    showLayoutError(apiError, promoCodeLayout);
                                    break;
                                default:
                                    // The callback returns false, so it handles nothing itself and
                                    // leaves the message to the shared handler's default
                                    // behaviour.
                                    handleApiError(apiError, new EmptyCallback());
                                    break;
                            }
                            FabricUtil.logSignUp(false);
                        }
                    }

                    @Override
                    public void onServerError(int serverError) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            FabricUtil.logSignUp(false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            // A transport failure is reported as having no internet connection,
                            // whatever the throwable.
                            Toast.makeText(RegisterUserDataActivity.this, R.string.no_internet_connection,
                                    Toast.LENGTH_SHORT)
                                    .show();
                            FabricUtil.logSignUp(false);
                        }
                    }
                });
    }

    /**
     * finish removes the form from the back stack, so pressing back from the genre screen does not
     * return to registration.
     */
    void navigateToGenres() {
        startActivity(RegisterGenresActivity.class);
        finish();
    }

    /**
     * For each field, error display is disabled and then the message is nulled, so a cleared field
     * keeps no error text or space.
     */
    void clearFieldErrors() {
        usernameLayout.setErrorEnabled(false);
        usernameLayout.setError(null);
        emailLayout.setErrorEnabled(false);
        emailLayout.setError(null);
        passwordView.setErrorEnabled(false);
        passwordView.setError(null);
        confirmPasswordView.setErrorEnabled(false);
        confirmPasswordView.setError(null);
        namesLayout.setErrorEnabled(false);
        namesLayout.setError(null);
        dateOfBirthView.setErrorEnabled(false);
        dateOfBirthView.setError(null);
        promoCodeLayout.setErrorEnabled(false);
        promoCodeLayout.setError(null);
    }

    /**
     * Handles no message, returning false for every one.
     */
    private static class EmptyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    }
}
