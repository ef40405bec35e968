/*
 * Lets the user change their password from a screen hosted by ProfileActivity. onCreateView binds
 * the views with ButterKnife and chains keyboard actions from the new password to the confirmation
 * to the old password. It also attaches watchers that clear a field's error once it is edited. The
 * update button and the Done action both lead to attemptUpdatePassword, which validates through
 * checkOk and sends an UpdatePassRequest. A successful reply stores the returned token and the new
 * password and, if the page still shows, clears the form. The bound view fields are usable only
 * between onCreateView and onDestroyView.
 */
package com.mivenix.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.profile.ProfileActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.request.UpdatePassRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.HintEditText;

import retrofit2.Call;

/**
 * Several paths cast getActivity() to ProfileActivity and to BaseActivity without a check, so the
 * host must be a ProfileActivity.
 */
public class PasswordFragment extends Fragment {
    @BindView(R.id.old_password_view)
    HintEditText oldPasswordView;
    @BindView(R.id.new_password_view)
    HintEditText newPasswordView;
    @BindView(R.id.confirm_password_view)
    HintEditText confirmPasswordView;
    @BindView(R.id.update_button)
    ColoredButton updateButton;
    /**
     * Handle returned by ButterKnife.bind in onCreateView; onDestroyView releases the bound views
     * through it.
     */
    private Unbinder unbinder;
    @BindView(R.id.parent_view)
    LinearLayout parentView;

    public PasswordFragment() {
    }

    /**
     * Puts nothing in a Bundle; the empty public constructor above is what the system uses to
     * recreate the fragment.
     */
    public static PasswordFragment newInstance() {
        PasswordFragment passwordFragment = new PasswordFragment();

        return passwordFragment;
    }

    /**
     * The binding class calls this through a debouncing listener. It hides the keyboard first and
     * sends only when checkWifiAndAsk returns true.
     */
    @OnClick(R.id.update_button)
    public void onUpdateButtonClick() {
        ((ProfileActivity) getActivity()).hideKeyboard();
        if (((BaseActivity) getActivity()).checkWifiAndAsk()) {
            attemptUpdatePassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_password, container, false);

        // Must run before the listener setup below, which dereferences the bound fields.
        unbinder = ButterKnife.bind(this, view);

        // Next on the new password moves to the confirmation; returning true marks the action
        // handled, false leaves other actions to default handling.
        newPasswordView.setOnEditorActionListener((v, actionId, event) -> {
            boolean editAction = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                confirmPasswordView.requestFocus();
                editAction = true;
            }
            return editAction;
        });

        // Next on the confirmation moves to the old password, the last field in this keyboard
        // order, whose Done submits.
        confirmPasswordView.setOnEditorActionListener((v, actionId, event) -> {
            boolean editAction = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                oldPasswordView.requestFocus();
                editAction = true;
            }
            return editAction;
        });

        oldPasswordView.setOnEditorActionListener((v, id, event) -> {
            boolean editAction = false;
            if (id == EditorInfo.IME_ACTION_DONE) {
                attemptUpdatePassword();
                editAction = true;
            }
            return editAction;
        });

        // Touching empty space hides the keyboard; returning false leaves the touch to other
        // handlers.
        parentView.setOnTouchListener((v, event) -> {
            ((BaseActivity) getActivity()).hideKeyboard();
            return false;
        });

        addListeners();

        return view;
    }

    /**
     * Clears earlier errors on the old and new fields and reads all three values. It sends the
     * change only when checkOk accepts them; a rejected form gets an error on one field and makes
     * no network call.
     */
    private void attemptUpdatePassword() {
        boolean ok;
        oldPasswordView.setError(null);
        newPasswordView.setError(null);

        String newPassword = newPasswordView.getText();
        String confirmPassword = confirmPasswordView.getText();
        String oldPassword = oldPasswordView.getText();

        ok = checkOk(newPassword, confirmPassword, oldPassword);

        if (ok) {
            changePassword(newPassword, oldPassword);
        }
    }

    /**
     * Enqueues the call, so every callback runs later, possibly after the view is gone. The
     * context is captured here so the success path can still write preferences then.
     */
    private void changePassword(final String newPassword, final String oldPassword) {
        final Context context = getContext();
        Call call = ((BaseActivity) getActivity()).getRetrofitInstance().buildUpdatePassCall(getContext(), new UpdatePassRequest(oldPassword, newPassword));

        call.enqueue(new CallbackErrorHandler<CallResultWrapper<String>, String>(getContext()) {
            @Override
            public void onSuccess(String authenticationToken) {
                // The server has changed the password, so it is stored even when this page no
                // longer shows.
                UserSharedPreferences.saveAuthToken(context, authenticationToken);
                UserSharedPreferences.savePassword(context, newPassword);
                // These checks keep the casts on getActivity() from running when the fragment has
                // left its activity.
                if (!isDetached() && getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();

                    // isVisible is false once the view is destroyed, which keeps clearTextViews
                    // away from fields that unbind has set to null.
                    if (isVisible()) {
                        ((BaseActivity) getActivity()).showToast(R.string.password_updated);

                        clearTextViews();
                        ((ProfileActivity) getActivity()).hideKeyboard();
                        newPasswordView.clearFocus();
                    }
                }
            }

            @Override
            public void onApiError(int errorCode) {
                // The activity shows the API error code as a dialog; the progress dialog is closed
                // afterwards.
                if (!isDetached() && getActivity() != null) {
                    ((BaseActivity) getActivity()).handleApiErrorShowDialog(errorCode, message -> false);
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }
            }

            @Override
            public void onServerError(int errorCode) {
                if (!isDetached() && getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isDetached() && getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                }
            }
        });
    }

    /**
     * Empties the inner edit texts; each change fires the watchers from addListeners, which clear
     * any error left on that field.
     */
    private void clearTextViews() {
        newPasswordView.getEditText().setText("");
        confirmPasswordView.getEditText().setText("");
        oldPasswordView.getEditText().setText("");
    }

    /**
     * Checks in order and stops at the first problem: an empty new password, then a mismatch, then
     * an empty old password. For new "abc" and confirmation "abd", the mismatch error goes on the
     * confirmation field without moving focus, and the method returns false.
     */
    private boolean checkOk(String newPassword, String confirmPassword, String oldPassword) {
        boolean ok = false;

        if (TextUtils.isEmpty(newPassword)) {
            newPasswordView.setError(getContext().getString(R.string.new_password_required));
            newPasswordView.requestFocus();

        } else {
            if (!newPassword.equals(confirmPassword)) {
                confirmPasswordView.setError(getString(R.string.passwords_dont_match));

            } else if (TextUtils.isEmpty(oldPassword)) {
                oldPasswordView.setError(getContext().getString(R.string.old_password_required));
                oldPasswordView.requestFocus();

            } else {
                ok = true;
            }
        }

        return ok;
    }

    /**
     * Unbinding nulls the bound view fields; a second unbind on the same binding throws.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Each watcher removes its field's error on the first edit after validation marked it, so a
     * stale message goes away as the user types.
     */
    private void addListeners() {
        newPasswordView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordView.hasError()) {
                    newPasswordView.clearError();
                }
            }
        });

        confirmPasswordView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmPasswordView.hasError()) {
                    confirmPasswordView.clearError();
                }
            }
        });

        oldPasswordView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (oldPasswordView.hasError()) {
                    oldPasswordView.clearError();
                }
            }
        });
    }

}
