/*
 * Shows and edits the user's name, email and birth date. After binding, populateViews shows a
 * progress dialog and loads the account to fill the fields. Keyboard actions move from name to
 * email to a date picker. The update button validates through checkOk and sends an
 * UpdateAccountRequest. On success it fires a second account request, whose reply is ignored, and
 * then tells the user the outcome. Network callbacks may land after the view is gone, so each one
 * checks the fragment's state before touching views or the activity.
 */
package com.mivenix.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.model.Account;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetAccountRequest;
import com.mivenix.android.network.request.UpdateAccountRequest;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.DateEditText;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host is cast to both BaseActivity and BaseActivityPresenter, so it must be both.
 */
public class PersonalInfoFragment extends Fragment {
    /**
     * Tag for the debug lines logged by the account-loading callbacks.
     */
    static final String logTag = PersonalInfoFragment.class.getSimpleName();

    @BindView(R.id.name_view)
    AutoCompleteTextView nameView;
    @BindView(R.id.email_view)
    AutoCompleteTextView emailView;
    @BindView(R.id.birthDateView)
    DateEditText birthDateView;
    @BindView(R.id.update_button)
    ColoredButton updateButton;
    private Unbinder unbinder;
    @BindView(R.id.parent_view)
    LinearLayout parentView;

    public PersonalInfoFragment() {
    }

    public static PersonalInfoFragment newInstance() {
        return new PersonalInfoFragment();
    }

    /**
     * Hides the keyboard only when an activity exists, then sends the update only when
     * checkWifiAndAsk returns true.
     */
    @OnClick(R.id.update_button)
    public void onUpdateButtonClick() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideKeyboard();
        }

        if (((BaseActivityPresenter) getActivity()).checkWifiAndAsk()) {
            attemptUpdateUserData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Called after binding because its callback writes into the bound views.
        populateViews();

        nameView.setOnEditorActionListener((v, actionId, event) -> {
            boolean editAction = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                emailView.requestFocus();
                editAction = true;
            }
            return editAction;
        });

        // Next on the email opens the date dialog at once instead of waiting for a tap on the date
        // field.
        emailView.setOnEditorActionListener((v, actionId, event) -> {
            boolean editAction = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                birthDateView.showChooseDateDialog();
                birthDateView.requestFocus();
                editAction = true;
            }
            return editAction;
        });

        parentView.setOnTouchListener((v, event) -> {
            ((BaseActivity) getActivity()).hideKeyboard();
            return false;
        });

        return view;
    }

    /**
     * The progress dialog shown here is dismissed by these callbacks only when the fragment is
     * visible at the time they run.
     */
    private void populateViews() {
        ((BaseActivity) getActivity()).showProgressDialog();

        RetrofitManager retrofitManager = RetrofitManager.getInstance(getContext());
        Call<CallResultWrapper<Account>> call = retrofitManager.buildGetAccountCall(getContext(), new GetAccountRequest());

        // The result arrives asynchronously. Checking isDetached and then isVisible keeps the code
        // from using the bound views, which unbind nulls, after the view is destroyed.
        call.enqueue(new CallbackErrorHandler<CallResultWrapper<Account>, Account>(getContext()) {
            @Override
            public void onSuccess(Account account) {
                if (!isDetached()) {
                    if (isVisible()) {
                        ((BaseActivity) getActivity()).dismissProgressDialog();

                        nameView.setText(account.getName());
                        emailView.setText(account.getEmail());
                        birthDateView.setDate(account.getDateOfBirth());
                    }
                }
            }

            @Override
            public void onApiError(int errorCode) {
                if (!isDetached()) {
                    if (isVisible()) {
                        ((BaseActivity) getActivity()).dismissProgressDialog();
                        Log.d(logTag, "personalInfoFragment onApiError");
                    }
                }
            }

            @Override
            public void onServerError(int errorCode) {
                if (!isDetached()) {
                    if (isVisible()) {
                        ((BaseActivity) getActivity()).dismissProgressDialog();
                        Log.d(logTag, "personalInfoFragment onServerError");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isDetached()) {
                    if (isVisible()) {
                        ((BaseActivity) getActivity()).dismissProgressDialog();
                        Log.d(logTag, "personalInfoFragment onFailure");
                    }
                }
            }
        });
    }

    /**
     * Clears earlier errors on all three inputs. The birth date is sent as the view holds it, with
     * no check of its own.
     */
    private void attemptUpdateUserData() {
        boolean ok = false;

        nameView.setError(null);
        birthDateView.setError(null);
        emailView.setError(null);

        String name = nameView.getText().toString();
        String email = emailView.getText().toString();

        ok = checkOk(name, email);

        if (ok) {
            changeProfileData(name, email, birthDateView.getDate());
        }
    }

    /**
     * retrofitManager is final so the success callback can reuse it for the follow-up request.
     */
    private void changeProfileData(String name, String email, Date dateOfBirth) {
        final RetrofitManager retrofitManager = RetrofitManager.getInstance(getContext());
        Call<CallResultWrapper<Boolean>> call = retrofitManager.buildUpdateAccountCall(getContext(), new UpdateAccountRequest(name, email, dateOfBirth));

        call.enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(getContext()) {
            @Override
            public void onSuccess(Boolean success) {
                //call to revalidate cache
                Call<CallResultWrapper<Account>> call = retrofitManager.buildGetAccountInvalidateCall(getContext(), new GetAccountRequest());
                // EmptyCallbackErrorHandler drops both the reply and any failure. The request is
                // enqueued before the state checks, so it is sent even when the fragment is gone.
                call.enqueue(new EmptyCallbackErrorHandler());

                if (!isDetached()) {

                    // Dismissing needs only an activity, so it happens even when the fragment is
                    // not visible; the toasts below need visibility.
                    if (getActivity() != null) {
                        ((BaseActivityPresenter) getActivity()).dismissProgressDialog();
                    }

                    if (isVisible()) {
                        // A successful reply carrying false gets the same generic error toast as a
                        // failed call.
                        if (success) {
                            ((BaseActivity) getActivity()).showToast(R.string.profile_info_updated);

                        } else {
                            ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                        }
                    }
                }
            }

            @Override
            public void onApiError(int errorCode) {
                if (!isDetached() && getActivity() != null) {

                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    ((BaseActivity) getActivity()).showToast(R.string.api_message_error);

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
     * Stops at the first empty field, name before email, so only one error shows. If both are
     * empty, the error and focus go to the name. The email format is not checked.
     */
    private boolean checkOk(String name, String email) {
        boolean ok = false;

        if (TextUtils.isEmpty(name)) {
            nameView.setError(getContext().getString(R.string.names_required));
            nameView.requestFocus();

        } else if (TextUtils.isEmpty(email)) {
            emailView.setError(getContext().getString(R.string.email_required));
            emailView.requestFocus();

        } else {
            ok = true;
        }

        return ok;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Ignores both outcomes; it is used for the follow-up account request whose reply this
     * fragment does not need. Being static, it holds no reference to the fragment.
     */
    private static class EmptyCallbackErrorHandler implements Callback<CallResultWrapper<Account>> {
        @Override
        public void onResponse(Call<CallResultWrapper<Account>> call, Response<CallResultWrapper<Account>> response) {
        }

        @Override
        public void onFailure(Call<CallResultWrapper<Account>> call, Throwable t) {
        }
    }
}
