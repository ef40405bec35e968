/*
 * Shows a parental-controls prompt whose title, description and button labels depend on whether a
 * non-empty auth token is stored and whether the device counts as a tablet. ButterKnife binds the
 * views in onCreateView and releases them in onDestroyView, so the text and click code runs only
 * between those two calls. The host must be MainActivity, because onAttach casts the context to it
 * and both buttons call back into it. Either button marks the first start as passed. "Create
 * account" enables parental controls when the user is logged in and opens registration when they
 * are not, while "later" only returns to the main fragment.
 */
package com.mivenix.android.ui.fragments.parental_controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;

public class ParentalControlsFragment extends Fragment {

    @BindView(R.id.title_text_view)
    FontTextView titleTextView;
    @BindView(R.id.description_text_view)
    TextView descriptionTextView;
    @BindView(R.id.create_account_button)
    ColoredButton createAccountButton;
    @BindView(R.id.later_button)
    ColoredButton laterButton;

    /**
     * Set in onCreateView and used in onDestroyView; the bound view fields are null once it has
     * unbound.
     */
    private Unbinder unbinder;

    MainActivity mainActivity;

    public static ParentalControlsFragment newInstance() {
        return new ParentalControlsFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_parental_controls, container, false);
        // Binding must come before updateTexts, which writes into the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        updateTexts();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Any host activity other than MainActivity fails here with a ClassCastException.
        mainActivity = (MainActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the four bound view fields, so nothing may touch them after the view is
        // destroyed.
        unbinder.unbind();
    }

    /**
     * Picks the texts from two flags. For example, a logged-out phone user sees the on-launch
     * title and description, "create account" and the phone variant of "maybe later". A logged-in
     * tablet user sees the after-register texts with the tablet "enable" and "not now" labels.
     */
    protected void updateTexts() {
        if (isLoggedIn()) {
            titleTextView.setText(R.string.parental_controls_after_register);
            descriptionTextView.setText(R.string.parental_controls_after_register_description);
            if (isTablet()) {
                laterButton.setText(R.string.not_now_tablet);
                createAccountButton.setText(R.string.enable_controls_tablet);
            } else {
                laterButton.setText(R.string.not_now_phone);
                createAccountButton.setText(R.string.enable_controls_phone);
            }
        } else {
            titleTextView.setText(R.string.parental_controls_on_launch);
            descriptionTextView.setText(R.string.parental_controls_on_launch_description);
            createAccountButton.setText(R.string.create_account);
            if (isTablet()) {
                laterButton.setText(R.string.maybe_later_tablet);
            } else {
                laterButton.setText(R.string.maybe_later_phone);
            }
        }
    }

    @OnClick({R.id.create_account_button, R.id.later_button})
    public void onViewClicked(View view) {
        // Only the two bound buttons reach this method; any other id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.create_account_button:
                onCreateAccountClicked();
                break;
            case R.id.later_button:
                onLaterClicked();
                break;
        }
    }

    boolean isTablet() {
        return DeviceController.isTablet(getContext());
    }

    protected void onCreateAccountClicked() {
        // The first-start flag is saved before the branch, so both outcomes record it.
        UserSharedPreferences.saveFirstStartPassed(getContext(), true);
        if (isLoggedIn()) {
            // Parental controls are switched on only for a user who already has a stored token.
            UserSharedPreferences.saveParentalControlsEnabled(getContext(), true);
            mainActivity.showMainFragment();
        } else {
            // With no token the fragment stays in place and the registration screen opens with the
            // first-launch boolean extra set.
            Intent intent = new Intent(mainActivity, RegisterUserDataActivity.class)
                    .putExtra(
                            "extra_parental_controls_first_launch",
                            true
                    );
            mainActivity.startActivity(intent);
        }
    }

    private boolean isLoggedIn() {
        // A user counts as logged in exactly when the stored auth token string is non-empty.
        return !UserSharedPreferences.readAuthToken(getContext()).isEmpty();
    }

    protected void onLaterClicked() {
        // The main fragment is shown before the first-start flag is saved here, which is the
        // reverse of the order in onCreateAccountClicked.
        mainActivity.showMainFragment();
        UserSharedPreferences.saveFirstStartPassed(getContext(), true);
    }
}
