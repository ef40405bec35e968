/*
 * Shows terms-and-conditions text fetched from the server and lets the user accept or decline it.
 * onCreate binds the views, raises the Espresso idling counter, disables Accept and calls
 * loadConfig; the fetch itself starts from the onFetchConfigReady hook. The request callback fills
 * the text and enables Accept, shows an error toast, or swaps to the no-internet layout and
 * listens for connectivity. onNetworkConnected then calls loadConfig again to retry. Accepting
 * stores the agreement and the config's terms version, then opens MainActivity or
 * WalkthroughActivity.
 */
package com.mivenix.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.delegate.NetworkDelegate;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.TermsConditions;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetTermsConditionsRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.util.espresso.EspressoIdlingResource;

import retrofit2.Call;

/**
 * Most fields below are assigned by TermsConditionsActivity_ViewBinding, so their ids must exist
 * in activity_terms_conditions.
 */
public class TermsConditionsActivity extends BaseActivity implements NetworkDelegate.NetworkActivity {
    @BindView(R.id.terms_condition_text_view)
    TextView termsConditionTextView;
    @BindView(R.id.decline_button)
    Button declineButton;
    @BindView(R.id.accept_button)
    Button acceptButton;
    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;
    @BindView(R.id.no_internet_title)
    TextView noInternetTitle;
    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;
    NetworkDelegate networkDelegate;

    /**
     * Holds the stored last-accepted version read just before each request and sent with it;
     * accepting saves the config's version instead.
     */
    private int currentVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        ButterKnife.bind(this);

        // Raised once per onCreate and lowered only on success, API error or a non-timeout server
        // error, so UI tests keep waiting while the screen waits for the network.
        EspressoIdlingResource.increment();

        loadConfig();

        // Stays disabled until onSuccess has put a body on screen, so Accept cannot be pressed
        // before any terms are shown.
        acceptButton.setEnabled(false);

        networkDelegate = new NetworkDelegate(this, GcmNetworkManager.getInstance(this), LocalBroadcastManager.getInstance(this));
    }

    @Override
    protected void onFetchConfigReady () {
        fetchTermsAndConditions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the delegate release what listenForNetworkChanges set up.
        networkDelegate.onDestroy();
    }

    private void fetchTermsAndConditions() {
        RetrofitManager retrofitManager = RetrofitManager.getInstance(this);

        String languageCode = UserSharedPreferences.readNativeLanguageCode(this);
        currentVersion = UserSharedPreferences.readLastTermsVersion(this);
        String androidPlatform = DeviceController.getAndroidPlatform(getApplicationContext());
        final GetTermsConditionsRequest request = new GetTermsConditionsRequest(languageCode, androidPlatform, currentVersion);

        Call<CallResultWrapper<TermsConditions>> call = retrofitManager.buildGetTermsConditionsCall(this, request);

        call.enqueue(new CallbackErrorHandler<CallResultWrapper<TermsConditions>, TermsConditions>(this) {
            @Override
            public void onSuccess(TermsConditions terms) {
                // Each callback returns early once the activity is finishing, for example after
                // Decline, so it never touches views that are being torn down.
                if (isFinishing()) {
                    return;
                }
                // Reverses the swap done on timeout or failure, so a retry that succeeds shows the
                // terms again.
                swapViewVisibility(noInternetLayout, mainLayout);

                acceptButton.setEnabled(true);
                // The one-argument Html.fromHtml is deprecated from API 24, and
                // FROM_HTML_MODE_LEGACY keeps the same parsing on newer devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    termsConditionTextView.setText(Html.fromHtml(terms.getBody(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    termsConditionTextView.setText(Html.fromHtml(terms.getBody()));
                }

                EspressoIdlingResource.decrement();
            }

            @Override
            public void onApiError(int errorCode) {
                if (isFinishing()) {
                    return;
                }

                showToast(R.string.api_message_error);
                EspressoIdlingResource.decrement();
            }

            @Override
            public void onServerError(int statusCode) {
                if (isFinishing()) {
                    return;
                }

                // A timeout is handled like a lost connection: the idling counter stays raised and
                // the screen waits for connectivity instead of toasting.
                if (statusCode == ApiHelper.CODE_REQUEST_TIMEOUT) {
                    networkDelegate.listenForNetworkChanges();
                    swapViewVisibility(mainLayout, noInternetLayout);
                    noInternetTitle.setText(R.string.bad_internet_connection);
                } else {
                    showToast(R.string.api_message_error);
                    EspressoIdlingResource.decrement();
                }
            }

            @Override
            public void onFailure (Throwable t){
                if (isFinishing()) {
                    return;
                }
                // Any transport failure shows the no-internet layout and waits for a connection,
                // whatever the Throwable is.
                networkDelegate.listenForNetworkChanges();
                swapViewVisibility(mainLayout, noInternetLayout);
                noInternetTitle.setText(R.string.bad_internet_connection);
            }
        });
    }

    /**
     * Base-class hook with the same timeout handling as onServerError, but other codes get a long
     * Toast and no idling-counter change.
     */
    @Override
    protected void showServerErrorToast(int statusCode) {
        if (statusCode == ApiHelper.CODE_REQUEST_TIMEOUT) {
            networkDelegate.listenForNetworkChanges();
            swapViewVisibility(mainLayout, noInternetLayout);
            noInternetTitle.setText(R.string.bad_internet_connection);
        } else {
            Toast.makeText(this, R.string.api_message_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @OnClick({R.id.decline_button, R.id.accept_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_button:
                UserSharedPreferences.saveTermsAgreed(this);
                // The saved version comes from the loaded config, not from currentVersion, so a
                // later launch can compare against what the server last announced.
                UserSharedPreferences.saveLastTermsVersion(this, config.getTermsAndConditionsVersion());
                // A first-time user goes through the walkthrough before the main screen, and
                // WalkthroughActivity records that it was seen.
                Intent intent = UserSharedPreferences.readWalkThroughSeen(this) ?
                        new Intent(this, MainActivity.class) :
                        new Intent(this, WalkthroughActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                finish();
                break;
            case R.id.decline_button:
                // Declining only closes this screen and saves nothing, so the terms are not
                // recorded as agreed.
                finish();
                break;
        }
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        openWiFiSettings();
    }

    @Override
    public void onNetworkConnected() {
        loadConfig();
    }
}
