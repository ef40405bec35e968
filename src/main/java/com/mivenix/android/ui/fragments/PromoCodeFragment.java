/*
 * Shows the user's promo codes in a list and lets them claim a new one by typing it. When the view
 * is created, the fragment binds its views, builds the adapter, then requests the existing promos
 * and appends them to the list. A claim starts from the claim button (after a connection check) or
 * from the keyboard's done action. It checks that the text is non-empty, shows a progress dialog
 * and sends the code. The callbacks act only while the activity exists and isn't paused, and a
 * newly accepted promo triggers a local broadcast asking for a library refresh.
 */
package com.mivenix.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.profile.ProfileActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Promo;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.ClaimPromoCodeRequest;
import com.mivenix.android.network.request.GetPromosRequest;
import com.mivenix.android.ui.adapters.PromoCodeAdapter;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PromoCodeFragment extends Fragment {

    @BindView(R.id.recycler_view) ExpandableHeightRecyclerView recyclerView;
    @BindView(R.id.promo_code_layout) TextInputLayout promoCodeLayout;
    @BindView(R.id.promo_code_view) AutoCompleteTextView promoCodeView;
    @BindView(R.id.parent_view) RelativeLayout parentView;

    private Unbinder unbinder;
    /**
     * Created in setupRecyclerView, which onCreateView runs before fetchPromos, so the adapter
     * exists before either request is sent; both success callbacks add to it.
     */
    PromoCodeAdapter adapter;

    public static PromoCodeFragment newInstance() {
        return new PromoCodeFragment();
    }

    /**
     * Casts the host to ProfileActivity to hide the keyboard, so a host of another type throws
     * ClassCastException here; the claim goes ahead only when checkWifiAndAsk returns true.
     */
    @OnClick(R.id.claim_button)
    public void onClaimButtonClick() {
        ((ProfileActivity) getActivity()).hideKeyboard();
        if (((BaseActivity) getActivity()).checkWifiAndAsk()) {
            claimPromoCode();
        }
    }

    /**
     * Loads the promos already held and appends them to the adapter; every failure path only
     * dismisses the progress dialog and shows no message.
     */
    private void fetchPromos() {
        RetrofitManager.getInstance(getContext()).buildGetPromosCall(getContext(), new GetPromosRequest())
                .enqueue(new CallbackErrorHandler<CallResultWrapper<List<Promo>>, List<Promo>>(getContext()) {
                    @Override
                    public void onSuccess(List<Promo> result) {
                        // The guard skips UI work when the fragment is detached (getActivity is
                        // null) or the activity is paused, since the response may arrive late.
                        if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                            // Reads the count before adding so the notified range starts at the
                            // old end: with 2 items already shown and 3 results, positions 2 to 4
                            // are reported as inserted.
                            int itemCount = adapter.getItemCount();
                            adapter.addItems(result);
                            adapter.notifyItemRangeInserted(itemCount, result.size());
                            clearPromoCodeInput();
                        }
                    }

                    @Override
                    public void onApiError(int errorCode) {
                        if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onServerError(int httpStatusCode) {
                        if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                            ((BaseActivity) getActivity()).dismissProgressDialog();
                        }
                    }
                });
    }

    /**
     * Sends an in-app broadcast with action library_broadcast_event and message
     * library_fetch_needed, which reaches only receivers registered with this
     * LocalBroadcastManager.
     */
    void notifyLibraryFetchNeeded() {
        Intent intent = new Intent("library_broadcast_event")
                .putExtra("broadcast_message", "library_fetch_needed");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Empties the input and drops its focus; it is called after a successful fetch, after a
     * successful claim, and after an invalid-code error.
     */
    void clearPromoCodeInput() {
        promoCodeView.setText("");
        promoCodeView.clearFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_code, container, false);

        // Binding has to come before setupRecyclerView and fetchPromos because both use the bound
        // views; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        setupRecyclerView();
        fetchPromos();

        // The done action claims directly, without the connection check or keyboard hiding that
        // the button path does; returning true consumes the action.
        promoCodeView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                claimPromoCode();
                return true;
            }
            return false;
        });

        // Touching the background hides the keyboard; returning false leaves the touch to normal
        // handling.
        parentView.setOnTouchListener((v, event) -> {
            ((BaseActivity) getActivity()).hideKeyboard();
            return false;
        });

        return view;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        BaseActivity activity = (BaseActivity) getActivity();
        adapter = new PromoCodeAdapter(new ArrayList<>(), activity);
        recyclerView.setAdapter(adapter);
        // Turns off nested scrolling for the list, so it doesn't take part in a nested-scrolling
        // parent's scroll.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void claimPromoCode() {
        // Clears any earlier error first, so a corrected entry doesn't keep the old message.
        promoCodeLayout.setError(null);
        // Final because the success callback uses it to build the toast text.
        final String promoCode = promoCodeView.getText().toString();

        if (checkOk(promoCode)) {
            ((BaseActivity) getActivity()).showProgressDialog(getActivity().getResources().getString(R.string.claiming_promo_code));
            RetrofitManager.getInstance(getContext()).buildClaimPromoCodeCall(getContext(), new ClaimPromoCodeRequest(promoCode))
                    .enqueue(new CallbackErrorHandler<CallResultWrapper<Promo>, Promo>(getContext()) {
                        @Override
                        public void onSuccess(Promo result) {
                            if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                                ((BaseActivity) getActivity()).dismissProgressDialog();
                                // Joins two string resources around the upper-cased code with
                                // spaces; typing abc12 puts ABC12 in the middle.
                                String message = String.format("%s %s %s", getString(R.string.promo_code),
                                        promoCode.toUpperCase(), getString(R.string.claimed_successfully));
                                ((BaseActivity) getActivity()).showToast(message);
                                // A library refresh is broadcast only when addItem returns true.
                                if (adapter.addItem(result)) {
                                    notifyLibraryFetchNeeded();
                                }
                                clearPromoCodeInput();
                            }
                        }

                        @Override
                        public void onApiError(int errorCode) {
                            if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                                ((BaseActivity) getActivity()).dismissProgressDialog();
                                // 206: the promo code is not valid
                                if (errorCode == ApiHelper.CODE_INVALID_PROMO_CODE) {
                                    ((BaseActivity) getActivity()).showToast(R.string.invalid_promo_code);
                                    // Only the invalid-code error shows a toast and clears the
                                    // input; any other API error code just dismisses the dialog
                                    // and keeps the text.
                                    clearPromoCodeInput();
                                }
                            }
                        }

                        @Override
                        public void onServerError(int httpStatusCode) {
                            // Server errors and transport failures share one generic message and
                            // keep the typed code, so the user can retry.
                            if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                                ((BaseActivity) getActivity()).dismissProgressDialog();
                                ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (getActivity() != null && !((BaseActivity) getActivity()).isPaused()) {
                                ((BaseActivity) getActivity()).dismissProgressDialog();
                                ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                            }
                        }
                    });
        }
    }

    /**
     * The only rule is non-empty: a blank entry sets the layout's error and focuses the field,
     * while whitespace-only text passes because TextUtils.isEmpty checks length alone.
     */
    private boolean checkOk(String promoCode) {
        boolean ok = true;
        if (TextUtils.isEmpty(promoCode)) {
            promoCodeLayout.setError(getContext().getString(R.string.promo_code_required));
            promoCodeView.requestFocus();
            ok = false;
        }
        return ok;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references made in onCreateView; the binding throws if it is unbound
        // twice.
        unbinder.unbind();
    }
}
