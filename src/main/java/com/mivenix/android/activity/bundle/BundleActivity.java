/*
 * Shows one bundle of titles and lets the user buy or order it. onCreate inflates and binds the
 * layout, then calls loadConfig. The inherited onFetchConfigReady and loadCurrencyProducts hooks
 * then start the purchase setup and fetch the bundle named by the "bundle_key" extra. A successful
 * fetch stores the details, builds a BundlePurchaseDelegate from them and fills every section of
 * the screen. Any failure swaps the content for the no-internet layout. The buy button is disabled
 * on each tap and enabled again by the login dialog path or by the delegate through
 * enableBuyButton.
 */
package com.mivenix.android.activity.bundle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.SearchMenuActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.delegate.purchase.BundlePurchaseActivity;
import com.mivenix.android.delegate.purchase.BundlePurchaseDelegate;
import com.mivenix.android.in_app_purchase.Purchase;
import com.mivenix.android.model.BundleDetails;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.request.GetBundleDetailsRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.title.BrowseTitleAdapter;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;
import com.mivenix.android.ui.login.LoginActivity;

public class BundleActivity extends SearchMenuActivity implements BundlePurchaseActivity {
    private static final String TAG = BundleActivity.class.getSimpleName();

    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;

    @BindView(R.id.number_of_books_text_view)
    TextView numberOfBooksTextView;

    @BindView(R.id.bundle_images_recycler_view)
    RecyclerView bundleImagesRecyclerView;

    @BindView(R.id.bundle_title)
    FontTextView bundleTitle;

    @BindView(R.id.languages_text_view)
    TextView languagesTextView;

    @BindView(R.id.buy_button)
    ColoredButton buyButton;

    @BindView(R.id.description_text_view)
    TextView descriptionTextView;

    @BindView(R.id.also_like_recycler_view)
    RecyclerView alsoLikeRecyclerView;

    BundleDetails bundleDetails;
    BundlePurchaseDelegate purchaseDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bundle);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Bundle details");
        }
        loadConfig();
    }

    @Override
    protected void onFetchConfigReady() {
        super.onFetchConfigReady();
        startPurchase();
    }

    @Override
    protected void loadCurrencyProducts() {
        super.loadCurrencyProducts();
        // Without the "bundle_key" extra nothing is fetched, so bundleDetails and purchaseDelegate
        // stay null.
        if (getIntent().hasExtra("bundle_key")) {
            fetchBundle(getIntent().getStringExtra("bundle_key"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFinishing()) return;
        // The delegate sees every result first, and the base class gets the result only when
        // handleActivityResult returns true.
        if (purchaseDelegate.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void fetchBundle(String bundleKey) {
        // Every callback branch below dismisses this dialog, unless the activity is already
        // finishing.
        showCancelableProgressDialog(false);
        // The native language is sent as the target and the learning language as the source, along
        // with the parental-controls flag read as a string.
        String targetLanguage = UserSharedPreferences.readNativeLanguageCode(this);
        String sourceLanguage = UserSharedPreferences.readLearningLanguageCode(this);
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        getRetrofitInstance().buildGetBundleDetailsCall(this, new GetBundleDetailsRequest(targetLanguage, sourceLanguage, bundleKey,
                parentalControlsEnabled))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<BundleDetails>, BundleDetails>(this) {
                    @Override
                    public void onSuccess(BundleDetails bundleDetails) {
                        // Drops a response that arrives after the activity has begun finishing, so
                        // views that are being torn down are not touched.
                        if (isFinishing()) return;
                        dismissProgressDialog();
                        // The error branches pass the same two layouts in the opposite order,
                        // which brings the no-internet layout to the front instead.
                        swapViewVisibility(noInternetLayout, container);
                        BundleActivity.this.bundleDetails = bundleDetails;
                        // A fresh delegate is built for each successful fetch from the fetched
                        // details and the inherited config and purchaseHelper, so purchase calls
                        // made before this point have no delegate to use.
                        purchaseDelegate = new BundlePurchaseDelegate(BundleActivity.this,
                                BundleActivity.this.bundleDetails, config, purchaseHelper);
                        purchaseDelegate.updatePrice();
                        setupAlsoLikeList();
                        setupBundleImages();
                        bindBundleInfo();
                    }

                    @Override
                    public void onApiError(int apiError) {
                        if (isFinishing()) return;
                        swapViewVisibility(container, noInternetLayout);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        if (isFinishing()) return;
                        swapViewVisibility(container, noInternetLayout);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (isFinishing()) return;
                        swapViewVisibility(container, noInternetLayout);
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Fills the text fields from bundleDetails, so it must run only after a successful fetch.
     */
    void bindBundleInfo() {
        String numberOfBooks = getString(R.string.buy_all_books);
        final int numberOfTitles = bundleDetails.getTitles().size();

        // buy_all_books is used as a format string for the title count, so a bundle of 5 titles
        // puts 5 into its placeholder.
        numberOfBooksTextView.setText(String.format(numberOfBooks, numberOfTitles));
        bundleTitle.setText(bundleDetails.getTitle());
        final String firstLanguageLabel = resolveLangByCode(bundleDetails.getFirstLanguage());
        final String secondLanguageLabel = resolveLangByCode(bundleDetails.getSecondLanguage());
        // Each language code is first turned into a label, so two codes produce text such as
        // "label1 + label2".
        languagesTextView.setText(String.format("%s + %s", firstLanguageLabel, secondLanguageLabel));
        descriptionTextView.setText(bundleDetails.getDescription());
    }

    void setupAlsoLikeList() {
        // Turning off nested scrolling keeps this horizontal list from joining the parent's nested
        // scrolling.
        alsoLikeRecyclerView.setNestedScrollingEnabled(false);
        alsoLikeRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        alsoLikeRecyclerView.setLayoutManager(layoutManager);
        BrowseTitleAdapter titleAdapter = new BrowseTitleAdapter(bundleDetails.getListSectionEntries(), this,
                false);
        alsoLikeRecyclerView.setAdapter(titleAdapter);
    }

    void setupBundleImages() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bundleImagesRecyclerView.setLayoutManager(layoutManager);
        BundleAdapter bundleAdapter = new BundleAdapter(bundleDetails.getTitles(), new BundleAdapter
                .OnBundleClickListener() {
            @Override
            protected void onTitleClick(String key) {
                // Tapping a cover opens TitleActivity and passes the tapped title's key under the
                // extra "key".
                startActivityWithExtra(TitleActivity.class, "key", key);
            }
        });
        bundleImagesRecyclerView.setAdapter(bundleAdapter);
    }

    @OnClick(R.id.buy_button)
    public void onClick() {
        // Disabled at once so repeated taps cannot start a second login, purchase or order; each
        // path below is responsible for enabling it again.
        buyButton.setEnabled(false);

        String entryToken = UserSharedPreferences.readAuthToken(this);
        // An empty stored auth token is treated as logged out and sends the user to the login
        // prompt.
        final boolean emptyToken = entryToken.equals("");

        if (emptyToken) {
            showLoginSignUpDialog();
        } else if (bundleDetails.getPrice() > 0) {
            purchaseDelegate.initPurchase();
        } else {
            purchaseDelegate.orderBundle(this);
        }
    }

    private void showLoginSignUpDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.purchase_a_title)
                .content(R.string.login_or_sign_up_dialog_text)
                .positiveText(R.string.log_in)
                .onPositive((dialog, which) -> startActivityForResult(new Intent(BundleActivity.this, LoginActivity.class),
                        1))
                .negativeText(R.string.cancel)
                .build()
                .show();
        // Enabled again as soon as the dialog is shown, because show() returns right away and does
        // not wait for the user's choice.
        buyButton.setEnabled(true);
    }

    @Override
    public void onPurchaseSuccess(String sku, Purchase purchase) {
        showCancelableProgressDialog(false);
        buyButton.setEnabled(false);
        // The store purchase is not the end of the flow: the SKU and the purchase token are sent
        // to order the bundle, and the button stays disabled until an order callback runs.
        purchaseDelegate.orderBundle(this, sku, purchase.getToken());
    }

    @Override
    public BaseActivity provideActivity() {
        return this;
    }

    @Override
    public void setBuyButtonPrice() {
        String price = purchaseDelegate.getPrice();
        // The price string is appended directly to buy_all_for, with no separator added here.
        buyButton.setText(getString(R.string.buy_all_for).concat(price));
    }

    @Override
    public void onOrderFailed() {
        // Leaves the buy button's state unchanged; it is enabled again only through
        // enableBuyButton.
        dismissProgressDialog();
        showToast(R.string.api_message_error);
    }

    @Override
    public void onOrderTitleSuccess() {
        // The broadcast is sent before finish() so that listeners can switch to the library once
        // this screen closes.
        sendBroadcastSelectLibrary();
        dismissProgressDialog();
        finish();
    }

    private void sendBroadcastSelectLibrary() {
        // The action and extra strings must match what the main screen's receiver listens for.
        Intent intent = new Intent("login_logout_event")
                .putExtra("broadcast_message", "select_library");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean shouldBuyBundle() {
        // Compares only counts: with 3 of 5 titles already in the library the result is true, and
        // with 5 of 5 it is false.
        return bundleDetails.getLibraryTitles().size() != bundleDetails.getTitles().size();
    }

    @Override
    public void enableBuyButton() {
        buyButton.setEnabled(true);
    }
}
