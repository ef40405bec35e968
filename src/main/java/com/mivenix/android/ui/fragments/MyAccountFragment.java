/*
 * Shows the account screen: a stored user name switches on the account rows (parental controls,
 * profile, purchases, favorite genres, notebook, sign out) and the version label, and an empty one
 * shows a sign-in and create-account panel instead. onCreateView binds the views, fills the
 * labels, builds a ParentalControlsDelegate over the switch, picks the panel in invalidateView and
 * registers a local broadcast receiver, which onDestroyView removes. The receiver passes switch
 * changes to the delegate, and the ParentalControlsView callback greys out most rows while
 * parental controls are on. One onClick handles every row, starting activities, opening the genre
 * picker or confirming sign-out through a dialog that calls into MainActivity.
 */
package com.mivenix.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.MiveNixApp;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.NotebookActivity;
import com.mivenix.android.activity.PurchasesActivity;
import com.mivenix.android.activity.profile.ProfileActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.delegate.download.lzgram.LzGramDownloadDelegate;
import com.mivenix.android.delegate.parental_controls.ParentalControlsDelegate;
import com.mivenix.android.delegate.parental_controls.ParentalControlsView;
import com.mivenix.android.model.Config;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;
import com.mivenix.android.ui.login.LoginActivity;

public class MyAccountFragment extends Fragment implements ParentalControlsView {

    /**
     * Log tag, the bare class name.
     */
    private static final String TAG = MyAccountFragment.class.getSimpleName();

    @BindView(R.id.main_content)
    ScrollView mainContent;

    @BindView(R.id.not_logged_layout)
    LinearLayout notLoggedLayout;

    @BindView(R.id.parental_controls_title)
    FontTextView parentalControlsTitle;

    /**
     * Handed to ParentalControlsDelegate in onCreateView, so the delegate and this field refer to
     * the same switch.
     */
    @BindView(R.id.parental_controls_switch)
    public SwitchCompat parentalControlSwitch;

    @BindView(R.id.parental_controls_description)
    TextView parentalControlsDescription;

    @BindView(R.id.my_profile_button)
    RelativeLayout myProfileButton;

    @BindView(R.id.my_profile_title)
    FontTextView myProfileTitle;

    @BindView(R.id.my_profile_description)
    TextView myProfileDescription;

    @BindView(R.id.my_purchases_button)
    RelativeLayout myPurchasesButton;

    @BindView(R.id.my_purchases_title)
    FontTextView myPurchasesTitle;

    @BindView(R.id.my_purchases_description)
    TextView myPurchasesDescription;

    @BindView(R.id.my_purchases_cart_image_view)
    AppCompatImageView myPurchasesCartImageView;

    @BindView(R.id.favorite_genres_button)
    RelativeLayout favoriteGenresButton;

    @BindView(R.id.favorite_genres_title)
    FontTextView favoriteGenresTitle;

    @BindView(R.id.favorite_genres_description)
    TextView favoriteGenresDescription;

    @BindView(R.id.my_notebook_title)
    FontTextView myNotebookTitle;

    @BindView(R.id.my_notebook_description)
    TextView myNotebookDescription;

    @BindView(R.id.sign_out_button)
    RelativeLayout signOutButton;

    @BindView(R.id.sign_out_title)
    FontTextView signOutTitle;

    @BindView(R.id.sign_out_description)
    TextView signOutDescription;

    @BindView(R.id.open_sign_in_button)
    ColoredButton openSignInButton;

    @BindView(R.id.create_account_button)
    Button createAccountButton;

    @BindView(R.id.version_view)
    TextView versionView;

    @BindView(R.id.login_title)
    TextView loginTitle;

    @BindView(R.id.not_a_member_text_view)
    TextView notAMemberTextView;

    private Unbinder unbinder;
    /**
     * Built from the host activity's Config genres, either in invalidateView or lazily on the
     * first favorite-genres tap; it stays null while the config is null.
     */
    private GenresHelper genresHelper;
    /**
     * Created in onCreateView after binding, so the receiver and the parental-controls click rely
     * on onCreateView having run.
     */
    ParentalControlsDelegate parentalControlsDelegate;

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    /**
     * Listens for the "parental_controls_changed" action, and the "broadcast_message" extra
     * chooses whether the switch is checked or unchecked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("broadcast_message");
            // Only these two exact strings touch the switch; any other message leaves it as it is.
            if (message.equals("check_parental_controls_switch"))
                parentalControlsDelegate.setSwitchChecked(true);
            else if (message.equals("uncheck_parental_controls_switch")) {
                parentalControlsDelegate.setSwitchChecked(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        // Binding must come first, because initTextViews, the delegate and invalidateView all use
        // the bound fields.
        unbinder = ButterKnife.bind(this, view);
        initTextViews();
        parentalControlsDelegate = new ParentalControlsDelegate(this, parentalControlSwitch);
        invalidateView();
        FragmentActivity activity = getActivity();
        // The receiver is registered only while the fragment is attached to an activity.
        if (activity != null)
        {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.registerReceiver(receiver, new IntentFilter("parental_controls_changed"));
        }
        return view;
    }

    @Override
    public void onParentalControlsCheckedChange(boolean isChecked) {
        // Checked parental controls lock the account rows; unchecked unlocks them.
        changeButtonsEnabled(isChecked);
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    public boolean checkParentalControlsEnabled()
    {
        // The preference is stored as text, and parseBoolean yields true only for "true" in any
        // letter case, so null or any other text counts as disabled.
        return Boolean.parseBoolean(UserSharedPreferences.readParentalControlsEnabled(getContext()));
    }

    private void changeButtonsEnabled(boolean isChecked)
    {
        // Inverted on purpose: controls on means the rows are off. The parental-controls and
        // notebook rows are not touched, so they stay usable.
        boolean enabled = !isChecked;
        myProfileButton.setEnabled(enabled);
        myProfileTitle.setEnabled(enabled);
        myProfileDescription.setEnabled(enabled);
        myPurchasesButton.setEnabled(enabled);
        myPurchasesTitle.setEnabled(enabled);
        myPurchasesDescription.setEnabled(enabled);
        // The cart icon is handled apart from the text views so it is greyed out together with
        // them.
        changePurchaseCartColor(enabled);
        favoriteGenresButton.setEnabled(enabled);
        favoriteGenresTitle.setEnabled(enabled);
        favoriteGenresDescription.setEnabled(enabled);
        signOutButton.setEnabled(enabled);
        signOutTitle.setEnabled(enabled);
        signOutDescription.setEnabled(enabled);
    }

    private void changePurchaseCartColor(boolean enabled)
    {
        if (enabled)
        {
            myPurchasesCartImageView.setColorFilter(null);
        }
        else {
            // SRC_IN paints every opaque pixel of the icon gray, and a null filter in the other
            // branch restores its own colors.
            myPurchasesCartImageView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    private void initTextViews()
    {
        parentalControlsTitle.setText(R.string.parental_controls);
        parentalControlsDescription.setText(R.string.parental_controls_description);
        myProfileTitle.setText(R.string.my_profile);
        myProfileDescription.setText(R.string.profile_description);
        myPurchasesTitle.setText(R.string.my_purchases);
        myPurchasesDescription.setText(R.string.my_purchases_description);
        favoriteGenresTitle.setText(R.string.favorite_genres);
        favoriteGenresDescription.setText(R.string.favorite_genres_description);
        myNotebookTitle.setText(R.string.my_notebook);
        myNotebookDescription.setText(R.string.notebook_description);
        signOutTitle.setText(R.string.sign_out);
        // For example, sign_out_from followed by user name "reader42" gives "<sign_out_from>
        // @reader42"; invalidateView writes the same text again when the user is logged in.
        signOutDescription.setText(String.format("%s @%s",
                getString(R.string.sign_out_from),
                UserSharedPreferences.readUserName(getContext())));
    }

    /**
     * String.format runs without an explicit locale, which the lint suppression allows.
     */
    @SuppressLint("DefaultLocale")
    private void invalidateView()
    {
        // An empty stored user name means logged out, so only the sign-in panel is shown.
        if (UserSharedPreferences.readUserName(getContext()).isEmpty()) {
            mainContent.setVisibility(View.GONE);
            notLoggedLayout.setVisibility(View.VISIBLE);
        } else {
            mainContent.setVisibility(View.VISIBLE);
            // With APP_VERSION "2.3.1" and APP_NUMBER 45 the label reads "2.3.1 (45)"; %d needs
            // APP_NUMBER to be an integer type.
            String version = String.format("%s (%d)", MiveNixApp.APP_VERSION, MiveNixApp.APP_NUMBER);
            versionView.setText(version);
            notLoggedLayout.setVisibility(View.GONE);
            String signOutFormat = String.format("%s @%s", getString(R.string.sign_out_from), UserSharedPreferences.readUserName(getContext()));
            signOutDescription.setText(signOutFormat);
            if (getActivity() != null) {
                // Casts the host to BaseActivityPresenter, so a host that does not implement it
                // throws ClassCastException here.
                Config config = ((BaseActivityPresenter) getActivity()).getConfig();
                if (config == null) {
                    // Nothing is built here, and the favorite-genres click tries to read the
                    // config again.
                    Log.d(TAG, "MainActivity acc invalidateView: new GenresHelper(config.getGenres()); config is null");
                } else {
                    genresHelper = new GenresHelper(config.getGenres());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is unregistered before unbinding so no broadcast reaches views that have
        // been nulled.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        // Unbinding nulls every bound field, which is why later callbacks such as the genre
        // picker's test favoriteGenresButton for null.
        unbinder.unbind();
    }

    @OnClick({R.id.parental_controls_button, R.id.my_profile_button, R.id.my_purchases_button, R.id.favorite_genres_button
            , R.id.sign_out_button, R.id.open_sign_in_button, R.id.create_account_button, R.id.notebook_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parental_controls_button:
                // The delegate flips the switch itself; this fragment only reacts through
                // onParentalControlsCheckedChange.
                parentalControlsDelegate.toggleSwitch(getContext());
                break;
            case R.id.my_profile_button:
                Intent myProfileIntent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(myProfileIntent);
                break;
            case R.id.favorite_genres_button:
                // The row is made unclickable so the genre picker cannot be opened twice. The
                // callback restores it only while the view is still bound.
                if (genresHelper == null) {
                    Config config = ((BaseActivityPresenter) getActivity()).getConfig();
                    // With no config the tap does nothing and the row keeps its clickability.
                    if (config == null) break;
                    genresHelper = new GenresHelper(config.getGenres());
                }
                favoriteGenresButton.setClickable(false);
                genresHelper.showGenresSelection((BaseActivity) getActivity(), message -> {
                    if (favoriteGenresButton != null){
                        favoriteGenresButton.setClickable(true);
                    }
                    return false;
                });
                break;
            case R.id.notebook_button:
                Intent notebookIntent = new Intent(getActivity(), NotebookActivity.class);
                startActivity(notebookIntent);
                break;
            case R.id.my_purchases_button:
                Intent purchaseIntent = new Intent(getActivity(), PurchasesActivity.class);
                startActivity(purchaseIntent);
                break;
            case R.id.sign_out_button:
                // An active comic or LzGram download brings up the warning dialog with
                // checkDownload true, so confirming stops the download first; with neither
                // running, the plain confirmation is shown.
                if (ComicDownloadDelegate.getInstance().isDownloading()) {
                    showAskDialog(true, R.string.active_download, R.string.active_download_sign_out_message);
                } else {
                    if (LzGramDownloadDelegate.getInstance().isDownloading()) {
                        showAskDialog(true, R.string.active_download, R.string.active_download_sign_out_message);
                    } else {
                        showAskDialog(false, R.string.sign_out_confirmation, R.string.sign_out_confirmation_description);
                    }
                }
                break;
            case R.id.open_sign_in_button:
                // The button stays unclickable until onResume, which blocks a second login screen
                // from repeated taps.
                openSignInButton.setClickable(false);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.create_account_button:
                // Blocked the same way as the sign-in button and re-enabled in onResume.
                createAccountButton.setClickable(false);
                startActivity(new Intent(getActivity(), RegisterUserDataActivity.class));
                break;
        }
    }

    /**
     * Both dialogs use the same sign-out button label; the confirm action casts the host to
     * MainActivity, so it works only inside that activity.
     */
    private void showAskDialog(final boolean checkDownload, int title, int content) {
        new MaterialDialog.Builder(getContext())
                .title(title)
                .content(content)
                .positiveText(R.string.sign_out)
                .onPositive((dialog, which) -> {
                    // The download is stopped before the logout handler runs, so nothing keeps
                    // downloading for the signed-out user.
                    if (checkDownload) {
                        ((MainActivity) getActivity()).stopDownloadTask();
                    }
                    ((MainActivity) getActivity()).onLogoutSuccessSimple();

                })
                .negativeText(R.string.cancel)
                .build().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the click guards set when the sign-in and create-account screens were opened.
        openSignInButton.setClickable(true);
        createAccountButton.setClickable(true);
    }

    public void onLoginSuccess() {
        // Re-runs the panel choice so the account rows appear once a user name is stored.
        invalidateView();
    }

    public void onLogoutSuccess() {
        // With the user name cleared, invalidateView hides the account rows and shows the sign-in
        // panel.
        invalidateView();
    }

    /**
     * Reapplies every string resource to the labels of both panels; it does not change which panel
     * is visible.
     */
    public void updateUI()
    {
        initTextViews();
        initNotLoggedLayout();
    }

    private void initNotLoggedLayout()
    {
        loginTitle.setText(R.string.log_in_to_manage_your_account);
        openSignInButton.setText(R.string.log_in);
        notAMemberTextView.setText(R.string.not_a_member);
        createAccountButton.setText(R.string.create_account);
    }
}
