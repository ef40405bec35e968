/*
 * Shows the detail screen for one comic title and runs everything the user can do from it: buy,
 * order or read a preview, download, and open a reader. On first entry onResume clears the views
 * and calls fetchConfig. The overridden loadCurrencyProducts hook calls fetchTitle, and a
 * successful fetch builds the TitlePurchaseDelegate, sets the action buttons and fills the views.
 * On later resumes, once purchaseDelegate exists, the server copy is invalidated and the library
 * entry fetched again so the buttons can be refreshed. Download progress arrives through the
 * subscriber callbacks of the shared ComicDownloadDelegate singleton, and purchase outcomes arrive
 * through the TitlePurchaseActivity callbacks.
 */
package com.mivenix.android.activity.title;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.CreatorBioActivity;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.SearchMenuActivity;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.comicreader.ui.PreviewComicReaderActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.delegate.NetworkDelegate;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.delegate.download.comic.ComicActivitySubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.delegate.download.comic.OnDialogPasswordMatchListener;
import com.mivenix.android.delegate.purchase.TitlePurchaseActivity;
import com.mivenix.android.delegate.purchase.TitlePurchaseDelegate;
import com.mivenix.android.in_app_purchase.Purchase;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Creator;
import com.mivenix.android.model.Language;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.model.SpanInformation;
import com.mivenix.android.model.TitleDetails;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetTitleDetailsRequest;
import com.mivenix.android.network.request.OrderPreviewRequest;
import com.mivenix.android.storage.ComicFetcher;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.download.DownloadComicTask;
import com.mivenix.android.ui.adapters.FullscreenImageAdapter;
import com.mivenix.android.ui.adapters.OnImageClickListener;
import com.mivenix.android.ui.adapters.ZoomableImageAdapter;
import com.mivenix.android.ui.adapters.title.BrowseTitleAdapter;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.popup_text_view.TextLineUtils;
import com.mivenix.android.ui.controls.text.FontTextView;
import com.mivenix.android.ui.controls.text.RibbonTextView;
import com.mivenix.android.ui.login.LoginActivity;
import com.mivenix.android.ui.tutoshowcase.TutorialShowcase;
import com.mivenix.android.ui.tutoshowcase.shapes.BitmapShape;
import com.mivenix.android.util.DialogUtils;
import com.mivenix.android.util.TimeUtils;
import com.mivenix.android.util.ZoomUtil;
import com.mivenix.android.util.espresso.EspressoIdlingResource;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves as the listener for the network delegate, the download delegate, the
 * purchase delegate and the image adapter, so every callback below reads and changes the same
 * fields (titleDetails, libraryTitle, the button flags).
 */
public class TitleActivity extends SearchMenuActivity implements NetworkDelegate.NetworkActivity,
        AdapterSubscriber, ComicActivitySubscriber, TitlePurchaseActivity,
        OnImageClickListener {

    /**
     * Besides tagging log lines, this is the prefix of the keys passed to showOnce for the coach
     * marks, so renaming the class changes those keys.
     */
    static final String logTag = TitleActivity.class.getSimpleName();
    /**
     * Separator used on phones between creator and character names; setupMultipleSpannableView
     * steps its span offsets by this same length, so the label builders and the span loop must
     * agree on it.
     */
    private static final String COMMA_SEPARATOR = ", ";
    NetworkDelegate networkDelegate;
    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.also_like_recycler_view)
    RecyclerView alsoLikeRecyclerView;
    @BindView(R.id.main_view_pager)
    SwipeableViewPager mainViewPager;
    @BindView(R.id.fullscreen_view_pager)
    ViewPager fullscreenViewPager;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.preview_button)
    ColoredButton previewButton;
    @BindView(R.id.content_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.coming_soon_ribbon_view)
    RibbonTextView ribbonTextView;
    @BindView(R.id.rating_bar)
    RatingBar ratingBar;
    @BindView(R.id.issue_text_view)
    TextView issueTextView;
    @BindView(R.id.languages_text_view)
    TextView languagesTextView;
    @BindView(R.id.publisher_text_view)
    TextView publisherTextView;
    @BindView(R.id.creator_text_view)
    TextView creatorTextView;
    @BindView(R.id.series_text_view)
    TextView seriesTextView;
    @BindView(R.id.characters_text_view)
    TextView charactersTextView;
    @BindView(R.id.genres_text_view)
    TextView genresTextView;
    @BindView(R.id.pages_text_view)
    TextView pagesTextView;
    @BindView(R.id.released_text_view)
    TextView releasedTextView;
    @BindView(R.id.title_text_view)
    TextView titleTextView;
    @BindView(R.id.description_text_view)
    TextView descriptionTextView;
    @BindView(R.id.read_download_button)
    ColoredButton readDownloadButton;
    @BindView(R.id.progress_text_view)
    TextView progressTextView;
    @BindView(R.id.time_remaining_view)
    TextView remainingTimeView;
    @BindView(R.id.dark_overlay_view)
    RelativeLayout darkOverlayView;
    @BindView(R.id.you_may_like_text_view)
    FontTextView youMayLikeTextView;
    @BindView(R.id.buttons_layout)
    LinearLayout buyPreviewButtonsLayout;
    @BindView(R.id.buy_button)
    ColoredButton buyButton;
    /**
     * Set only in onRestoreInstanceState, which Android calls only when there is saved state;
     * onResume hands it to fetchConfig, so it is null on a fresh start.
     */
    private Bundle savedInstanceState;
    private BrowseTitleAdapter alsoLikeAdapter;
    private ZoomableImageAdapter mainImageAdapter;
    private FullscreenImageAdapter fullscreenImageAdapter;
    /**
     * Set just before a preview order is sent and cleared first thing in each of its four
     * callbacks, so repeated taps on Preview send at most one request at a time.
     */
    private boolean orderPreviewDisabled;
    /**
     * Set by startPurchase2 and cleared by every purchase or library-check outcome callback, so
     * the buy button can be tried again after a failure.
     */
    private boolean buyButtonDisabled;
    /**
     * Assigned only in fetchTitle's onSuccess; most button handlers dereference it, so they rely
     * on that first fetch having succeeded.
     */
    TitleDetails titleDetails;
    /**
     * Null when the title is not in the user's library (the code treats null as "not in library");
     * fetchLibraryTitle replaces it, and onOrderTitleSuccess flips its preview flag locally.
     */
    LibraryTitle libraryTitle;
    private TutorialShowcase tutorialShowcase;
    /**
     * Null until the first fetchTitle succeeds and reset to null by onNewIntent; onResume uses
     * this null check to choose between a full load and a refresh.
     */
    TitlePurchaseDelegate purchaseDelegate;
    /**
     * These four fields are filled by configureCoachMarkProperties, which must run before step 1
     * of the tutorial reads them.
     */
    private BitmapShape.CoachMarkPosition previewButtonCoachMarkPosition;
    private BitmapShape.CoachMarkPosition buyButtonCoachMarkPosition;
    private int previewButtonDrawableId;
    private int buyButtonDrawableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the @BindView fields resolve, and
        // binding must come before setupOnCreate, which uses the bound view pagers.
        setContentView(R.layout.activity_title);
        ButterKnife.bind(this);
        setupOnCreate();
    }

    /**
     * Does the actions needed after onCreate()
     */
    private void setupOnCreate() {
        // Also re-run from onNewIntent, so each new intent gets fresh pager adapters and a new
        // NetworkDelegate.
        setupMainViewPager();
        setupFullscreenViewPager();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_details);
        }
        networkDelegate = new NetworkDelegate(TitleActivity.this,
                GcmNetworkManager.getInstance(this), LocalBroadcastManager.getInstance(this));
        // Marks the screen as busy for Espresso tests; the matching decrement is in fetchTitle's
        // onSuccess.
        EspressoIdlingResource.increment();
    }

    @Override
    public void onFetchConfigReady() {
        super.onFetchConfigReady();
        startPurchase();
    }

    @Override
    protected void loadCurrencyProducts() {
        super.loadCurrencyProducts();
        // The title key comes from the "key" extra when present; otherwise every "/" is stripped
        // from the data URI path, so a path "/abc123" gives "abc123". Without the extra, the
        // intent must carry a data URI.
        fetchTitle(getIntent().hasExtra("key") ?
                getIntent().getStringExtra("key") :
                getIntent().getData().getPath().replace("/", ""));
    }
    //endregion

    // region network delegate, retrofit, live events
    private void fetchTitle(final String key) {
        showCancelableProgressDialog(false);
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(this);
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(this);
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        // The request carries the stored native and learning language codes and the
        // parental-controls flag along with the key; fetchLibraryTitle builds the same request for
        // the current title.
        Call<CallResultWrapper<TitleDetails>> call =
                retrofitManager.buildGetTitleDetailsCall(this, new GetTitleDetailsRequest(
                        nativeLanguageCode, learningLanguageCode, key, parentalControlsEnabled));
        call.enqueue(new CallbackErrorHandler<CallResultWrapper<TitleDetails>, TitleDetails>(this) {
            @Override
            public void onSuccess(TitleDetails titleDetails) {
                // The response can arrive after the activity has begun finishing; the guard skips
                // all view work in that case.
                if (!isFinishing()) {
                    EspressoIdlingResource.decrement();
                    dismissProgressDialog();
                    // Hides the offline layout and shows the content; showNoInternetState passes
                    // the same two views in the opposite order.
                    swapViewVisibility(noInternetLayout, container);
                    TitleActivity.this.titleDetails = titleDetails;
                    libraryTitle = TitleActivity.this.titleDetails.getLibraryTitle();
                    // The purchase delegate can only be built here because it needs the loaded
                    // titleDetails together with the inherited config and purchaseHelper.
                    purchaseDelegate = new TitlePurchaseDelegate(
                            TitleActivity.this,
                            TitleActivity.this.titleDetails,
                            config,
                            purchaseHelper);
                    purchaseDelegate.updatePrice();
                    updateActionButtons();
                    // Must run before populateViews, because setupRecommendations adds items to
                    // alsoLikeAdapter, which is created here.
                    setupAlsoLikeRecyclerView();
                    populateViews();
                    // The first details ever loaded show the coach marks by themselves.
                    setupCoachMarksMenuItem(true);
                }
            }

            @Override
            public void onApiError(int errorCode) {
                // API errors, server errors and transport failures all lead to the same offline
                // state.
                showNoInternetState();
            }

            @Override
            public void onServerError(int errorCode) {
                showNoInternetState();
            }

            @Override
            public void onFailure(Throwable t) {
                showNoInternetState();
            }
        });
    }

    /**
     * Shows the offline layout and starts listening for connectivity; when the network comes back,
     * onNetworkConnected calls loadConfig to start again.
     */
    void showNoInternetState() {
        if (!isFinishing()) {
            swapViewVisibility(container, noInternetLayout);
            networkDelegate.listenForNetworkChanges();
            dismissProgressDialog();
        }
    }
    //endregion

    // region onCreate and onCreate components setup
    void setupAlsoLikeRecyclerView() {
        alsoLikeRecyclerView.setNestedScrollingEnabled(false);
        alsoLikeRecyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        alsoLikeRecyclerView.setLayoutManager(linearLayoutManager);
        // A new empty adapter is created on every successful fetch, which drops the previous
        // title's recommendations; setupRecommendations fills it.
        alsoLikeAdapter = new BrowseTitleAdapter(new ArrayList<ListSectionEntry>(0), this, false);
        alsoLikeRecyclerView.setAdapter(alsoLikeAdapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Stored before super; onResume, which runs after this in the lifecycle, hands it to
        // fetchConfig.
        this.savedInstanceState = savedInstanceState;
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setupMainViewPager() {
        // Passing this as the listener sends taps on a cover image to onImageClick, which zooms
        // into the fullscreen pager.
        mainImageAdapter = new ZoomableImageAdapter(TitleActivity.this, this);
        mainViewPager.setAdapter(mainImageAdapter);
    }

    private void setupFullscreenViewPager() {
        // The fullscreen adapter gets both pagers; onBackPressed and onImageClick keep their
        // current positions in step.
        fullscreenImageAdapter =
                new FullscreenImageAdapter(TitleActivity.this, fullscreenViewPager, mainViewPager);
        fullscreenViewPager.setAdapter(fullscreenImageAdapter);
    }
    //endregion

    // region options menu & navigation drawer
    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        // Handler for the settings button on the offline layout.
        openWiFiSettings();
    }

    @Override
    protected void onHelpClicked() {
        // Passing false shows the tutorial every time Help is chosen, unlike the first automatic
        // showing.
        setupCoachMarksMenuItem(false);
    }

    /**
     * drawOnlyOnce true uses showOnce, so the first load shows the tutorial once; false always
     * shows it. When Read/Download is visible the buy/preview step is skipped and step 2 is shown
     * directly.
     */
    private void setupCoachMarksMenuItem(boolean drawOnlyOnce) {
        // only when the fullscreen image viewer isn't shown
        if (fullscreenViewPager.getVisibility() != View.VISIBLE) {
            hideKeyboard();
            if (readDownloadButton.getVisibility() == View.VISIBLE) {
                showCoachMarksStep2(R.layout.coach_mark_title_activity, drawOnlyOnce);
            } else {
                showCoachMarksStep1(drawOnlyOnce);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that loadCurrencyProducts reads the new key; clearing
        // purchaseDelegate then makes onResume take the full-load branch instead of a refresh.
        setIntent(intent);
        setupOnCreate();
        purchaseDelegate = null;
        onResume();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // While a download that did not start from the library is running, navigation happens only
        // when the stop-download dialog invokes the callback; the method returns false on every
        // path.
        if (ComicDownloadDelegate.getInstance().isDownloading()
                && !ComicDownloadDelegate.getInstance().isDownloadFromLibrary()) {
            ComicDownloadDelegate.getInstance().showDialogAskStopDownload(this,
                    R.string.stop_downloading_question, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            TitleActivity.super.onNavigationItemSelected(item);
                            return false;
                        }
                    });
        } else {
            super.onNavigationItemSelected(item);
        }
        return false;
    }
    //endregion

    // region lifecycle
    @Override
    protected void onResume() {
        super.onResume();
        // purchaseDelegate stays null until the title details have been loaded
        if (purchaseDelegate != null) {
            // Refresh chain: invalidate the server copy, then fetch the library entry again, then,
            // if the title is now fully owned (entry present and not a preview), switch the
            // buttons through onUserLoggedIn.
            invalidateTitleDetails(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    fetchLibraryTitle(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (libraryTitle != null && !libraryTitle.isPreview()) {
                                onUserLoggedIn();
                            }
                            return false;
                        }
                    });
                    return false;
                }
            });
        } else {
            // The first-load branch resets the scroll position and empties all three adapters so a
            // new intent shows no data from the previous title; the container stays hidden until
            // fetchTitle succeeds.
            scrollView.scrollTo(0, 0);
            if (alsoLikeAdapter != null) {
                alsoLikeAdapter.clearItems();
            }
            if (mainImageAdapter != null) {
                mainImageAdapter.clearItems();
            }
            if (fullscreenImageAdapter != null) {
                fullscreenImageAdapter.clearItems();
            }
            container.setVisibility(View.INVISIBLE);
            fetchConfig(savedInstanceState);
        }
    }

    @Override
    protected void onSearchClicked() {
        ComicDownloadDelegate.getInstance().onDownloadInterrupted(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending calls are cancelled first so no callback touches this activity after teardown.
        cancelPendingCalls();
        TextLineUtils.clearTextLineCache();
        ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
        // A download started from the library is left running with its subscribers in place; only
        // downloads that belong to this screen are torn down.
        if (!downloadDelegate.isDownloadFromLibrary()) {
            downloadDelegate.onDestroy();
            downloadDelegate.unsubscribeAdapterSubscriber();
            downloadDelegate.unsubscribeActivitySubscriber();
        }
        networkDelegate.onDestroy();
        networkDelegate.cancelAllTasks();
    }
    //endregion

    // region purchase
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // purchaseDelegate must already exist here; this also receives the login result (request
        // code 1 from showLoginSignUpDialog). A true result from handleActivityResult passes the
        // result on to super, while false means the purchase helper consumed it.
        if (!isFinishing()) {
            showCancelableProgressDialog(false);
            // Pass on the activity result to the helper for handling
            if (purchaseDelegate.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(logTag, "onActivityResult handled by IABUtil.");
                if (resultCode == RESULT_OK) {
                    Log.d(logTag, "sku ordered: resultCode == RESULT_OK");
                }
            }
        }
    }

    void updateActionButtons() {
        // A coming-soon title hides both button groups. Otherwise an empty stored auth token means
        // logged out, and only the preview button is adjusted; a logged-in user gets the full
        // state from onUserLoggedIn. readAuthToken must not return null because equals is called
        // on it.
        if (handleRibbonsVisibility()) {
            readDownloadButton.setVisibility(View.INVISIBLE);
            buyPreviewButtonsLayout.setVisibility(View.INVISIBLE);
        } else {
            String authToken = UserSharedPreferences.readAuthToken(this);
            if (authToken.equals("")) {
                onTitleNotInLibrary();
            } else {
                onUserLoggedIn();
            }
        }
    }

    /**
     * Three states: a preview entry shows Buy/Preview; an owned entry shows Read when the full
     * copy is on disk and no download is running, otherwise Download; no entry falls back to
     * onTitleNotInLibrary.
     */
    private void onUserLoggedIn() {
        if (libraryTitle != null) {
            if (libraryTitle.isPreview()) {
                buyPreviewButtonsLayout.setVisibility(View.VISIBLE);
                readDownloadButton.setVisibility(View.INVISIBLE);
            } else {
                if (IOUtils.isFileDownloaded(getPath(DownloadComicTask.FileType.FULL),
                        titleDetails.getKey()) && (!ComicDownloadDelegate.getInstance().isDownloading())) {
                    readDownloadButton.setText(R.string.read);
                } else {
                    readDownloadButton.setText(R.string.download);
                }
                buyPreviewButtonsLayout.setVisibility(View.INVISIBLE);
                readDownloadButton.setVisibility(View.VISIBLE);
            }
        } else {
            onTitleNotInLibrary();

        }
    }

    /**
     * Coming-soon wins over new. Only coming-soon returns true, so a "new" title still shows its
     * ribbon and its buttons.
     */
    private boolean handleRibbonsVisibility() {
        boolean comingSoon = false;
        if (titleDetails.isComingSoon()) {
            ribbonTextView.setText(R.string.coming_soon);
            ribbonTextView.setVisibility(View.VISIBLE);
            comingSoon = true;
        } else if (titleDetails.isNew()) {
            ribbonTextView.setText(R.string.new_not_caps);
            ribbonTextView.setVisibility(View.VISIBLE);
        } else {
            ribbonTextView.setVisibility(View.INVISIBLE);
        }
        return comingSoon;
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in priority order: close a visible tutorial, then zoom out of the
        // fullscreen viewer (first moving the main pager to the page being viewed), then confirm
        // stopping a download from this screen, then the default back.
        if (tutorialShowcase != null && tutorialShowcase.isVisible()) {
            tutorialShowcase.dismiss();
        } else if (ZoomUtil.isZoomOutRequired()) {
            mainViewPager.setCurrentItem(fullscreenViewPager.getCurrentItem());
            ZoomUtil.zoomOut(fullscreenViewPager);
        } else {
            ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
            if (downloadDelegate.isDownloading() && !downloadDelegate.isDownloadFromLibrary()) {
                downloadDelegate.showDialogAskStopDownload(this, R.string.stop_downloading_question,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                finish();
                                return false;
                            }
                        });
            } else {
                super.onBackPressed();
            }
        }
    }

    private void onTitleNotInLibrary() {
        // Only hides Preview when the title offers none; every other button keeps the visibility
        // it already has.
        if (!titleDetails.isPrvwAvail()) {
            previewButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseSuccess(String purchaseSku, Purchase purchase) {
        // The order is sent with the store purchase token; the result arrives in
        // onOrderTitleSuccess or onOrderFailed.
        showCancelableProgressDialog(false);
        buyPreviewButtonsLayout.setVisibility(View.INVISIBLE);
        purchaseDelegate.orderEntitlement(this, purchaseSku, purchase.getToken());
    }

    @Override
    public BaseActivity provideActivity() {
        return this;
    }

    @Override
    public void onOrderFailed() {
        // Cleared before the finishing check so the flag is reset even when no UI is updated.
        buyButtonDisabled = false;
        if (!isFinishing()) {
            buyPreviewButtonsLayout.setVisibility(View.VISIBLE);
            dismissProgressDialog();
            showToast(R.string.api_message_error);
        }
    }

    @Override
    public void onOrderTitleSuccess() {
        buyButtonDisabled = false;
        if (libraryTitle != null) {
            // The local entry is marked as owned without a new fetch. callOnClick then reaches the
            // read/download branch of onClick with a non-null, non-preview entry, so the FULL
            // download starts at once.
            libraryTitle.setPreview(false);
        }
        dismissProgressDialog();
        buyPreviewButtonsLayout.setVisibility(View.INVISIBLE);
        readDownloadButton.setText(R.string.download);
        readDownloadButton.setVisibility(View.VISIBLE);
        readDownloadButton.callOnClick();
    }

    @Override
    public void onTitleInLibrary(LibraryTitle libraryTitle) {
        buyButtonDisabled = false;
        // The parameter shadows the field, and the field is not updated here. An entry that is
        // still a preview starts the store flow; anything else is treated as already bought and
        // downloaded.
        if (libraryTitle.isPreview()) {
            purchaseDelegate.startPurchaseFlow();
        } else {
            onTitleAlreadyPurchased();
        }
    }

    @Override
    public void onCheckTitleInLibraryFailure() {
        buyButtonDisabled = false;
        if (!isFinishing()) {
            showToast(R.string.api_message_error);
        }
    }

    // endregion

    // region toolbar, menu & buttons

    @Override
    public void setBuyButtonPrice() {
        // A free title (price 0) that is not in the library hides Preview and labels Buy
        // "Download"; startPurchase2 then orders it without billing because the price is not above
        // 0. Every other case shows Buy with the delegate's price and hides Read/Download.
        if ((titleDetails.getPrice() == 0) && (libraryTitle == null)) {
            previewButton.setVisibility(View.INVISIBLE);
            buyButton.setText(R.string.download);
        } else {
            readDownloadButton.setVisibility(View.INVISIBLE);
            buyPreviewButtonsLayout.setVisibility(View.VISIBLE);
            buyButton.setText(purchaseDelegate.getPrice());
        }
    }

    @Override
    public void onInvalidateSuccess() {
        // After a successful invalidate the title counts as owned: Read/Download is shown and
        // Buy/Preview hidden; onInvalidateFailed shows the reverse.
        readDownloadButton.setVisibility(View.VISIBLE);
        buyPreviewButtonsLayout.setVisibility(View.INVISIBLE);
        dismissProgressDialog();
    }

    @Override
    public void onInvalidateFailed() {
        buyPreviewButtonsLayout.setVisibility(View.VISIBLE);
        readDownloadButton.setVisibility(View.INVISIBLE);
        dismissProgressDialog();
    }

    /**
     * Uses the key of the loaded titleDetails and replaces only libraryTitle; the callback runs
     * only on success, while the three failure paths switch to the offline layout without calling
     * it.
     */
    private void fetchLibraryTitle(final Handler.Callback callback) {
        showCancelableProgressDialog(false);
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(this);
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(this);
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        Call<CallResultWrapper<TitleDetails>> call =
                retrofitManager.buildGetTitleDetailsCall(this, new GetTitleDetailsRequest(
                        nativeLanguageCode, learningLanguageCode, titleDetails.getKey(),
                        parentalControlsEnabled));
        call.enqueue(new CallbackErrorHandler<CallResultWrapper<TitleDetails>, TitleDetails>(this) {
            @Override
            public void onSuccess(TitleDetails titleDetails) {
                if (!isFinishing()) {
                    libraryTitle = titleDetails.getLibraryTitle();
                    dismissProgressDialog();
                    callback.handleMessage(new Message());
                }
            }

            @Override
            public void onApiError(int errorCode) {
                if (!isFinishing()) {
                    swapViewVisibility(container, noInternetLayout);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onServerError(int errorCode) {
                if (!isFinishing()) {
                    swapViewVisibility(container, noInternetLayout);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    swapViewVisibility(container, noInternetLayout);
                    dismissProgressDialog();
                }
            }
        });
    }
    //endregion

    // region title details onSuccess implement & helper functions
    @SuppressLint("DefaultLocale")
    void populateViews() {
        // Publisher and series are first set as plain text and then replaced by their clickable
        // versions. The release date is formatted only when it is non-empty, so an empty date
        // leaves the view's previous text in place.
        setupRecommendations();
        addImagesToSliders();
        ratingBar.setRating(titleDetails.getLvl());
        issueTextView.setText(titleDetails.getIssue());
        resolveLanguages();
        publisherTextView.setText(titleDetails.getPublisher());
        seriesTextView.setText(titleDetails.getSeries());
        setupCreatorView();
        setupGenresView();
        setupSpannableView(titleDetails.getPublisherKey(),
                titleDetails.getPublisher(),
                SpannableType.PUBLISHER,
                publisherTextView);
        setupSpannableView(titleDetails.getSeriesKey(),
                titleDetails.getSeries(),
                SpannableType.SERIES,
                seriesTextView);
        if (!titleDetails.getReleaseDate().isEmpty()) {
            setupReleasedTextView(titleDetails.getReleaseDate());
        }
        // Formatting with %s prints the page count exactly as its toString gives it.
        pagesTextView.setText(String.format("%s", titleDetails.getPages()));
        charactersTextView.setText(resolveCharacters(titleDetails.getCharacters()));
        titleTextView.setText(titleDetails.getTitle());
        descriptionTextView.setText(titleDetails.getDescription());
    }

    private void setupRecommendations() {
        // A null or empty list hides both the "you may like" header and the list, so no empty row
        // is shown.
        List<ListSectionEntry> recommendations = titleDetails.getRecommendations();
        if ((recommendations == null) || recommendations.isEmpty()) {
            youMayLikeTextView.setVisibility(View.GONE);
            alsoLikeRecyclerView.setVisibility(View.GONE);
        } else {
            youMayLikeTextView.setVisibility(View.VISIBLE);
            alsoLikeRecyclerView.setVisibility(View.VISIBLE);
            alsoLikeAdapter.addItems(recommendations);
        }
    }

    private void addImagesToSliders() {
        // Each pager falls back on its own to a one-item list holding the cover thumbnail when its
        // preview list is null or empty.
        List<String> prevThumbsURLs = titleDetails.getPrevThumbsURLs();
        if ((prevThumbsURLs == null) || prevThumbsURLs.isEmpty()) {
            List<String> thumbs = Collections.singletonList(titleDetails.getThumbURL());
            mainImageAdapter.addItems(thumbs);
        } else {
            mainImageAdapter.addItems(prevThumbsURLs);
        }
        List<String> prevURLs = titleDetails.getPrevURLs();
        if ((prevURLs == null) || prevURLs.isEmpty()) {
            List<String> thumbs = Collections.singletonList(titleDetails.getThumbURL());
            fullscreenImageAdapter.addItems(thumbs);
        } else {
            fullscreenImageAdapter.addItems(prevURLs);
        }
    }

    private void resolveLanguages() {
        // Each language code is wrapped in a Language and, if an equal entry exists in the config
        // list, replaced by that entry to get its display name; unknown codes keep the bare
        // object. The two names are joined as "first + second".
        List<Language> languages = config.getLanguages();
        Language lang1 = new Language(titleDetails.getLang1());
        Language lang2 = new Language(titleDetails.getLang2());
        lang1 = (languages.contains(lang1)) ? languages.get(languages.indexOf(lang1)) : lang1;
        lang2 = (languages.contains(lang2)) ? languages.get(languages.indexOf(lang2)) : lang2;
        languagesTextView.setText(String.format("%s + %s", lang1.getDisplayName(), lang2.getDisplayName()));
    }

    private void setupReleasedTextView(String source) {
        // The source must be in year-month-day form with dashes; it is rewritten in US style with
        // the full month name, the day without a leading zero, a comma, and then the year. Parsing
        // that text and formatting it again yields the same string.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date result1 = null;
        try {
            result1 = sdf1.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        String s = sdf2.format(result1);
        Date result2 = null;
        try {
            result2 = sdf2.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        releasedTextView.setText(sdf2.format(result2));
    }

    private void setupCreatorView() {
        // The same creator list feeds both the label and the span offsets, so the names and the
        // spans stay in the same order.
        setupMultipleSpannableView(resolveCreators(titleDetails.getCreators()),
                titleDetails.getCreators(),
                creatorTextView, SpannableType.CREATOR);
    }

    private void setupGenresView() {
        // The same genre list drives the label and the spans, so genresLabel must join names in
        // list order with the separator used in setupMultipleSpannableView.
        List genres = genresFromCodes(titleDetails.getGnrs());
        setupMultipleSpannableView(genresLabel(genres),
                genres,
                genresTextView, SpannableType.GENRE);
    }

    /**
     * The label must be the item names joined in list order with a line separator on tablets or ",
     * " on phones. On a phone, names "Ann" and "Bo" give "Ann, Bo" with spans [0,3) and [5,7). If
     * the label is shorter than these offsets, setSpan throws.
     */
    private <T extends SpanInformation> void setupMultipleSpannableView(String label,
                                                                        final List<T> items,
                                                                        TextView textView,
                                                                        final SpannableType type) {
        SpannableString spannableString = new SpannableString(label);
        int beginIndex = 0;
        int numItems = items.size();
        for (int i = 0; i < numItems; i++) {
            SpanInformation spanInformation = items.get(i);
            final String itemName = spanInformation.getName();
            int endIndex = beginIndex + itemName.length();
            final String key = spanInformation.getKey();
            // Each span captures its own final key and name, so a tap opens the item that was
            // tapped.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onSpanClicked(key, type, itemName);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Accent-coloured text without underline marks the clickable entries.
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(TitleActivity.this, R.color.colorAccent));
                }
            };
            spannableString.setSpan(clickableSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (DeviceController.isTablet(getApplicationContext())) {
                // The tablet branch steps over the platform line separator, which must match what
                // resolveCreators and genresLabel insert.
                beginIndex = endIndex + System.getProperty("line.separator").length();
            } else {
                beginIndex = endIndex + COMMA_SEPARATOR.length();
            }
        }
        fillTextView(textView, spannableString);
    }

    /**
     * A single span covers the whole name; an empty name gives a zero-length span that cannot be
     * tapped.
     */
    private void setupSpannableView(final String key, final String name,
                                    final SpannableType type,
                                    TextView textView) {
        SpannableString spannableString = new SpannableString(name);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onSpanClicked(key, type, name);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(TitleActivity.this, R.color.colorAccent));
            }
        };

        spannableString.setSpan(clickableSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fillTextView(textView, spannableString);
    }

    void onSpanClicked(String key, SpannableType type, String name) {
        final ComicDownloadDelegate downloadDelegate = ComicDownloadDelegate.getInstance();
        // Only a running download that did not start from the library needs confirmation; the
        // target opens from the dialog callback or, with no such download, at once.
        if (downloadDelegate.isDownloading() && !downloadDelegate.isDownloadFromLibrary()) {
            downloadDelegate.showDialogAskStopDownload(this, R.string.stop_downloading_question, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    openSpanTarget(key, type, name);
                    return false;
                }
            });
        } else {
            openSpanTarget(key, type, name);
        }
    }

    void openSpanTarget(String key, SpannableType type, String name) {
        Intent intent;
        // Creators open their bio screen with just the key; every other type resolves its screen
        // through SpannableType.getTargetClass and also passes the name.
        if (type.equals(SpannableType.CREATOR)) {
            intent = new Intent(TitleActivity.this, CreatorBioActivity.class);
            intent.putExtra("key", key);
        } else {
            Class targetClass = SpannableType.getTargetClass(type);
            intent = new Intent(TitleActivity.this, targetClass);
            intent.putExtra("key", key);
            intent.putExtra("name", name);
        }
        startActivity(intent);
    }

    private void fillTextView(TextView textView, SpannableString spannableString) {
        // ClickableSpan taps are delivered only when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }

    //endregion

    // region click events
    @OnClick({R.id.buy_button,
            R.id.preview_button,
            R.id.read_download_button})
    public void onClick(View v) {
        ComicDownloadDelegate instance = ComicDownloadDelegate.getInstance();
        // The download state is read once and used by all three branches.
        boolean downloading = instance.isDownloading();
        switch (v.getId()) {
            case R.id.buy_button:
                String authToken = UserSharedPreferences.readAuthToken(this);
                // Buy: logged out opens the login dialog; a running download from this screen asks
                // to stop it; otherwise, unless a purchase is already in flight, it purchases,
                // first asking for the parental password when the stored flag parses as true.
                // Boolean.parseBoolean gives true only for "true", ignoring case.
                if (authToken.isEmpty()) {
                    showLoginSignUpDialog();
                } else if (downloading && instance.isDownloadFromTitleDetails()) {
                    instance.showDialogAskStopDownload(this, R.string.stop_downloading_question);
                } else if (!buyButtonDisabled) {
                    if (Boolean.parseBoolean(UserSharedPreferences.readParentalControlsEnabled(this))) {
                        DialogUtils.showPasswordDialog(this, new OnDialogPasswordMatchListener() {
                            @Override
                            public void onPasswordMatchSuccess() {
                                startPurchase2();
                            }

                            @Override
                            public void onPasswordMatchFailed() {
                                Toast.makeText(TitleActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        startPurchase2();
                    }
                }
                break;
            case R.id.preview_button:
                authToken = UserSharedPreferences.readAuthToken(this);
                // Preview: an existing preview entry opens the file when it is on disk and idle,
                // or downloads it; a title with no library entry is ordered once through
                // orderPreview.
                if (authToken.equals("")) {
                    showLoginSignUpDialog();
                } else if (downloading && instance.isDownloadFromTitleDetails()) {
                    instance.showDialogAskStopDownload(this, R.string.stop_downloading_question);
                } else if ((libraryTitle != null) && (libraryTitle.isPreview())) {
                    String path = getPath(DownloadComicTask.FileType.PREVIEW);
                    if (IOUtils.isFileDownloaded(path, titleDetails.getKey()) && (!downloading)) {
                        checkRevisionDateOpen(path, DownloadComicTask.FileType.PREVIEW);
                    } else {
                        onPreviewFileNotFound();
                    }
                } else if (!orderPreviewDisabled) {
                    orderPreview();
                }
                break;
            case R.id.read_download_button:
                // Read/Download: a full copy on disk with no download running is opened after a
                // revision check; any running download asks to stop it; otherwise the file type
                // comes from the library entry.
                String path = getPath(DownloadComicTask.FileType.FULL);
                if (IOUtils.isFileDownloaded(path, titleDetails.getKey()) && (!downloading)) {
                    checkRevisionDateOpen(path, DownloadComicTask.FileType.FULL);
                } else if (downloading) {
                    instance.showDialogAskStopDownload(this, R.string.stop_downloading_question);
                } else {
                    if (libraryTitle == null) {
                        // refreshes title details and fetches library title
                        invalidateTitleDetails(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                fetchLibraryTitle(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        final DownloadComicTask.FileType type = libraryTitle.isPreview() ?
                                                DownloadComicTask.FileType.PREVIEW :
                                                DownloadComicTask.FileType.FULL;

                                        // checkWifiAndAskDetailed returns the connection status:
                                        // on WI_FI the download starts here, and for any other
                                        // status it is left to the callback passed in, which
                                        // downloads when it runs.
                                        if (checkWifiAndAskDetailed(new Handler.Callback() {
                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                downloadTitle(type);
                                                return false;
                                            }
                                        }) == DeviceController.ConnectionStatus.WI_FI) {
                                            downloadTitle(type);
                                        }
                                        return false;
                                    }
                                });
                                return false;
                            }
                        });
                        // Returns instead of breaking because the code below dereferences
                        // libraryTitle, which is still null on this path.
                        return;
                    }
                    final DownloadComicTask.FileType type;
                    if (libraryTitle.isPreview()) {
                        type = DownloadComicTask.FileType.PREVIEW;
                    } else {
                        type = DownloadComicTask.FileType.FULL;
                    }
                    if (checkWifiAndAskDetailed(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            downloadTitle(type);
                            return false;
                        }
                    }) == DeviceController.ConnectionStatus.WI_FI) {
                        downloadTitle(type);
                    }
                }
                break;
        }
    }

    void startPurchase2() {
        // Set before any request so that taps during the check or order are ignored. A paid title
        // is first checked against the library, which leads to onTitleInLibrary; a free one is
        // ordered directly.
        buyButtonDisabled = true;
        if (titleDetails.getPrice() > 0) {
            purchaseDelegate.checkIsTitleInLibrary(TitleActivity.this);
        } else {
            purchaseDelegate.orderEntitlement(TitleActivity.this);
        }
    }

    private void onPreviewFileNotFound() {
        // Checks for any running download, not only one from this screen, before starting the
        // preview download.
        if (ComicDownloadDelegate.getInstance().isDownloading()) {
            ComicDownloadDelegate.getInstance().showDialogAskStopDownload(this, R.string.stop_downloading_question);
        } else {
            if (checkWifiAndAskDetailed(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    downloadTitle(DownloadComicTask.FileType.PREVIEW);
                    return false;
                }
            }) == DeviceController.ConnectionStatus.WI_FI) {
                downloadTitle(DownloadComicTask.FileType.PREVIEW);
            }
        }
    }

    private void checkRevisionDateOpen(String path, DownloadComicTask.FileType type) {
        // The preview flag follows the file type. The stored revision date is read from the
        // encrypted storage first and, on any of the listed exceptions, from the unencrypted
        // storage. A local date earlier than the library entry's date offers an update; otherwise
        // the reader opens with the encryption flag of whichever read succeeded.
        boolean preview = true;
        if (type != DownloadComicTask.FileType.PREVIEW) {
            preview = false;
        }
        ComicFetcher comicFetcher = new ComicFetcher(this, libraryTitle.getTitleKey(), preview);
        try {
            Date revisionDate = comicFetcher.readTitleStorage().getRevisionDate();
            if (revisionDate.before(libraryTitle.getRevisionDate())) {
                onNewVersionAvailable(path, type, preview, true);
            } else {
                openComicReader(true, titleDetails.key, preview);
            }
        } catch (IOException | JSONException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            // falls back to the unencrypted storage
            try {
                // If the unencrypted read also fails, a file error toast is shown and nothing
                // opens.
                Date revisionDate = comicFetcher.readTitleStorageUnencrypted().getRevisionDate();
                if (revisionDate.before(libraryTitle.getRevisionDate())) {
                    onNewVersionAvailable(path, type, preview, false);
                    return;
                }
                openComicReader(false, titleDetails.key, preview);
            } catch (IOException | JSONException e1) {
                e1.printStackTrace();
                showToast(R.string.file_error);
            }
            e.printStackTrace();
        }
    }


    /**
     * "Update" deletes the local copy and downloads again after 500 ms. "Not now" opens the
     * existing copy, encrypted or not as it was read.
     */
    private void onNewVersionAvailable(final String path, final DownloadComicTask.FileType type, final boolean preview, final boolean encrypted) {
        showAskDialog(R.string.comic_update_available, R.string.comic_update_available_question,
                R.string.update, R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local copy is deleted before the download, which is posted to run on
                        // the main thread 500 ms later.
                        IOUtils.deleteFolder(libraryTitle.getTitleKey(), path);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadTitleWithWifiCheck(type);
                            }
                        }, 500);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openComicReader(encrypted, titleDetails.key, preview);
                    }
                });
    }

    //endregion

    // region network calls
    void downloadTitleWithWifiCheck(final DownloadComicTask.FileType type) {
        // Keys the request by the library entry's title key and uses the same Wi-Fi status rule as
        // the other download paths: it starts now on WI_FI, otherwise from the callback.
        final ComicDownloadDelegate instance = ComicDownloadDelegate.getInstance();
        if (checkWifiAndAskDetailed(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                instance.getTitleDownloadInfo(TitleActivity.this,
                        libraryTitle.getTitleKey(),
                        type,
                        ComicDownloadDelegate.DownloadType.TITLE_DETAILS);
                return false;
            }
        }) == DeviceController.ConnectionStatus.WI_FI) {
            instance.getTitleDownloadInfo(TitleActivity.this,
                    libraryTitle.getTitleKey(),
                    type,
                    ComicDownloadDelegate.DownloadType.TITLE_DETAILS);
        }
    }

    /**
     * Asks the server to invalidate its copy of this title's details; neither outcome is acted on.
     */
    void sendInvalidateRequest() {
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(this);
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(this);
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        Call<CallResultWrapper<TitleDetails>> invalidateCall =
                retrofitManager.getService().getTitleDetailsInvalidate(new GetTitleDetailsRequest(
                        nativeLanguageCode, learningLanguageCode, titleDetails.getKey(),
                        parentalControlsEnabled));
        invalidateCall.enqueue(new Callback<CallResultWrapper<TitleDetails>>() {

            @Override
            public void onResponse(Call<CallResultWrapper<TitleDetails>> call, Response<CallResultWrapper<TitleDetails>> response) {

            }

            @Override
            public void onFailure(Call<CallResultWrapper<TitleDetails>> call, Throwable t) {

            }
        });
    }

    /**
     * Runs the callback on any response, including non-2xx ones, since Retrofit reports those
     * through onResponse; on a transport failure the chain stops and nothing further happens.
     */
    private void invalidateTitleDetails(final Handler.Callback callback) {
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(this);
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(this);
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(this);
        RetrofitManager retrofitManager = RetrofitManager.getInstance(getApplicationContext());
        Call<CallResultWrapper<TitleDetails>> invalidateCall =
                retrofitManager.getService().getTitleDetailsInvalidate(new GetTitleDetailsRequest(
                        nativeLanguageCode, learningLanguageCode, titleDetails.getKey(),
                        parentalControlsEnabled));
        invalidateCall.enqueue(new Callback<CallResultWrapper<TitleDetails>>() {

            @Override
            public void onResponse(Call<CallResultWrapper<TitleDetails>> call, Response<CallResultWrapper<TitleDetails>> response) {
                callback.handleMessage(new Message());
            }

            @Override
            public void onFailure(Call<CallResultWrapper<TitleDetails>> call, Throwable t) {

            }
        });
    }

    private void orderPreview() {
        // Set before sending; every callback below clears it first, even when the activity is
        // finishing.
        orderPreviewDisabled = true;
        RetrofitManager retrofitManager = RetrofitManager.getInstance(this);
        Call<CallResultWrapper<Boolean>> call = retrofitManager.buildOrderPreviewCall(this,
                new OrderPreviewRequest(titleDetails.getKey()));
        call.enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(this) {
            @Override
            public void onSuccess(Boolean success) {
                orderPreviewDisabled = false;
                if (!isFinishing()) {
                    // A false result is shown as an error. True starts the preview download,
                    // broadcasts a status fetch and invalidates the cached details.
                    if (!success) {
                        dismissProgressDialog();
                        showToast(R.string.api_message_error);
                    } else {
                        downloadTitle(DownloadComicTask.FileType.PREVIEW);
                        purchaseDelegate.sendStatusFetchBroadcast();
                        sendInvalidateRequest();
                    }
                }
            }

            @Override
            public void onApiError(int errorCode) {
                orderPreviewDisabled = false;
                if (!isFinishing()) {
                    // Error code 316 alone is not reported as a failure: the details are
                    // invalidated and the preview is opened or downloaded, as after a successful
                    // order.
                    if (errorCode == 316) {
                        sendInvalidateRequest();
                        openPreviewAfterOrder();
                    } else {
                        dismissProgressDialog();
                        showToast(R.string.api_message_error);
                    }
                }
            }

            @Override
            public void onServerError(int errorCode) {
                orderPreviewDisabled = false;
                if (!isFinishing()) {
                    dismissProgressDialog();
                    showToast(R.string.api_message_error);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                orderPreviewDisabled = false;
                if (!isFinishing()) {
                    dismissProgressDialog();
                    showToast(R.string.api_message_error);
                }
            }
        });
    }

    void openPreviewAfterOrder() {
        // Opens the preview, which is always treated as encrypted here, when it is on disk and no
        // download is running; a running download asks to stop it, otherwise the preview is
        // downloaded under the Wi-Fi rule.
        purchaseDelegate.sendStatusFetchBroadcast();
        String path = getPath(DownloadComicTask.FileType.PREVIEW);
        boolean downloading = ComicDownloadDelegate.getInstance().isDownloading();
        if (IOUtils.isFileDownloaded(path, titleDetails.getKey()) && (!downloading)) {
            openComicReader(true, titleDetails.getKey(), true);
        } else if (downloading) {
            ComicDownloadDelegate.getInstance().showDialogAskStopDownload(this, R.string.stop_downloading_question);
        } else {
            if (checkWifiAndAskDetailed(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    downloadTitle(DownloadComicTask.FileType.PREVIEW);
                    return false;
                }
            }) == DeviceController.ConnectionStatus.WI_FI) {
                downloadTitle(DownloadComicTask.FileType.PREVIEW);
            }
        }
    }

    private void onTitleAlreadyPurchased() {
        // The title is already owned, so the full download starts at once and the buttons switch
        // to the owned state.
        purchaseDelegate.sendStatusFetchBroadcast();
        downloadTitle(DownloadComicTask.FileType.FULL);
        readDownloadButton.setText(R.string.download);
        readDownloadButton.setVisibility(View.VISIBLE);
        buyPreviewButtonsLayout.setVisibility(View.INVISIBLE);
    }

    void downloadTitle(DownloadComicTask.FileType fileType) {
        ComicDownloadDelegate instance = ComicDownloadDelegate.getInstance();
        // Only one download runs at a time; a second request shows the stop dialog instead.
        if (instance.isDownloading()) {
            instance.showDialogAskStopDownload(this, R.string.stop_downloading_question);
        } else {
            getSearchMenuItem().collapseActionView();
            // The casts pick the two subscribe overloads, so this activity receives both the
            // adapter and the activity callbacks for this download.
            instance.subscribe((AdapterSubscriber) this);
            instance.subscribe((ComicActivitySubscriber) this);
            instance.getTitleDownloadInfo(TitleActivity.this, titleDetails.getKey(), fileType,
                    ComicDownloadDelegate.DownloadType.TITLE_DETAILS);
        }
    }

    //endregion

    // region dialogs
    private void showLoginSignUpDialog() {
        // Log in starts LoginActivity for result with request code 1, which comes back through
        // onActivityResult; Register starts registration; Cancel only closes the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.purchase_a_title)
                .content(R.string.login_or_sign_up_dialog_text)
                .positiveText(R.string.log_in)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startActivityForResult(new Intent(TitleActivity.this, LoginActivity.class), 1);
                    }
                })
                .neutralText(R.string.cancel)
                .negativeText(R.string.register)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startActivity(new Intent(dialog.getContext(), RegisterUserDataActivity.class));
                    }
                })
                .build().show();
    }
    //endregion

    // region adapter subscriber
    private void hideDarkOverlay() {
        darkOverlayView.setVisibility(View.INVISIBLE);
        // Resets the progress display to "0%" so the next download starts from zero.
        progressTextView.setText(String.format(Locale.getDefault(), "%d%%", 0));
        progressBar.setProgress(0);
    }

    @Override
    public void onFileError(boolean icon) {
        // A file error resets the buttons and overlay the same way a finished download does.
        showToast(R.string.file_error);
        onPostExecute(icon);
    }

    @Override
    public void onProgressChanged(int progress, Long timeRemaining) {
        progressBar.setProgress(progress);
        // Shows the percentage, for example 42 as "42%". At 100, after 500 ms, the bar is hidden
        // and the text changes to the unzipping message, which stays until onPostExecute resets
        // the overlay.
        progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));
        if (progress == 100) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressTextView.setText(getString(R.string.unzipping_dots));
                }
            }, 500);
        }
        remainingTimeView.setText(TimeUtils.getRemainingTimeFormatted(this, timeRemaining));
    }

    @Override
    public void onFileDownloaded() {
        // do nothing, just wait onPostExecute()
    }

    @Override
    public void onPreDownload(boolean isIcon) {
        // isIcon true means the preview button shows the download state; otherwise the
        // read/download button does.
        dismissProgressDialog();
        progressTextView.setText(String.format(Locale.getDefault(), "%d%%", 0));
        progressBar.setProgress(0);
        darkOverlayView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (isIcon) {
            previewButton.setClickable(true);
            previewButton.setText(R.string.downloading_dots);
        } else {
            readDownloadButton.setClickable(true);
            readDownloadButton.setText(R.string.downloading_dots);
        }
    }

    @Override
    public void onPostExecute(String lastOpenedTitleKey, boolean isIcon) {
        // After a finished download: reset the UI, tell the library to refresh, and open the
        // reader on the key passed in, always as encrypted.
        if (!isFinishing()) {
            onPostExecute(isIcon);
            notifyLibrary();
            openComicReader(true, lastOpenedTitleKey, isIcon);
        }
    }

    private void notifyLibrary() {
        // The action string and the message extra are what the receiving side matches on, so both
        // must stay unchanged.
        Intent intent = new Intent("library_broadcast_event")
                .putExtra("broadcast_message",
                        "library_notify_dataset_changed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void openComicReader(boolean encrypted, String currentComicKey, boolean isIcon) {
        // Extras travel as strings, so the encryption flag is sent as "true" or "false"; isIcon
        // chooses the preview reader over the full reader.
        List<IntentExtra> extras = new ArrayList<>(2);
        extras.add(new IntentExtra("title_key", currentComicKey));
        extras.add(new IntentExtra("is_encrypted", String.valueOf(encrypted)));
        if (isIcon) {
            startActivityWithExtras(PreviewComicReaderActivity.class, extras);
        } else {
            startActivityWithExtras(FullComicReaderActivity.class, extras);
        }
    }

    public void onPostExecute(boolean isIcon) {
        // Shared reset for finished downloads and file errors. It re-enables the swiping that
        // onPrepareGetDownloadInfo turned off, and the full button reads Read or Download
        // depending on whether the full copy is on disk.
        hideDarkOverlay();
        mainViewPager.setSwipingEnabled(true);
        if (isIcon) {
            previewButton.setText(R.string.preview);
        } else if (IOUtils.isFileDownloaded(getPath(DownloadComicTask.FileType.FULL),
                titleDetails.getKey())) {
            readDownloadButton.setText(R.string.read);
        } else {
            readDownloadButton.setText(R.string.download);
        }
    }

    @Override
    public void onPrepareGetDownloadInfo(boolean isIcon) {
        // Swiping and the chosen button are disabled while download info is fetched;
        // onPostExecute, onDownloadingStopped or onDownloadError turn swiping back on.
        mainViewPager.setSwipingEnabled(false);
        if (isIcon) {
            previewButton.setText(R.string.starting_download);
            previewButton.setClickable(false);
        } else {
            readDownloadButton.setText(R.string.starting_download);
            readDownloadButton.setClickable(false);
        }
    }

    @Override
    public void onDownloadingStopped() {
        // Resets both buttons, since a stopped download could have been either the preview or the
        // full copy.
        readDownloadButton.setText(R.string.download);
        previewButton.setText(R.string.preview);
        hideDarkOverlay();
        mainViewPager.setSwipingEnabled(true);
    }

    @Override
    public void onDownloadError(int errorCode, String errorMessage) {
        mainViewPager.setSwipingEnabled(true);
        // The button to restore is chosen from the download delegate's preview flag, not from a
        // parameter.
        if (ComicDownloadDelegate.getInstance().isPreview()) {
            previewButton.setText(R.string.preview);
            previewButton.setClickable(true);
        } else {
            readDownloadButton.setText(R.string.download);
            readDownloadButton.setClickable(true);
        }
        showInfoDialog(errorCode, errorMessage);
    }
    //endregion

    // region tutorial showcase
    private void showCoachMarksStep1(boolean drawOnlyOnce) {
        // Skipped while a showcase is already visible. The Next button clears tutorialShowcase
        // before step 2 so that step 2's visibility guard passes.
        if ((tutorialShowcase == null) || (!tutorialShowcase.isVisible())) {
            configureCoachMarkProperties();
            scrollView.scrollTo(0, 0);
            tutorialShowcase = TutorialShowcase.from(TitleActivity.this);
            tutorialShowcase.on(R.id.buy_button)
                    .addCoachMark(buyButtonDrawableId,
                            getString(R.string.tap_to_purchase_full_book),
                            buyButtonCoachMarkPosition)
                    .on(R.id.preview_button)
                    .addCoachMark(previewButtonDrawableId,
                            getString(R.string.tap_to_read_free_preview),
                            previewButtonCoachMarkPosition)
                    .onClickContentView(R.id.main_layout, new EmptyOnClickListener())
                    .addDismissButton(getString(R.string.next), 8, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tutorialShowcase = null;
                            showCoachMarksStep2(R.layout.coach_mark_title_activity, drawOnlyOnce);
                        }
                    });
            if (drawOnlyOnce) {
                // The once-key for step 1 is the class name with "2" appended, while step 2 uses
                // its own key, so each step is remembered separately.
                tutorialShowcase.showOnce(logTag.concat("2"));
            } else {
                tutorialShowcase.show();
            }
        }
    }

    private void configureCoachMarkProperties() {
        int screenWidth = DeviceController.getDisplayMetrics(TitleActivity.this).widthPixels;
        // On screens narrower than 720 px the preview mark is placed below its button; on wider
        // screens both marks sit above their buttons.
        if (screenWidth < 720) {
            buyButtonCoachMarkPosition = BitmapShape.CoachMarkPosition.TOP;
            buyButtonDrawableId = R.drawable.single_tap_flipped_vertically_64dp;
            previewButtonCoachMarkPosition = BitmapShape.CoachMarkPosition.BOTTOM;
            previewButtonDrawableId = R.drawable.single_tap_64dp;
        } else {
            buyButtonCoachMarkPosition = BitmapShape.CoachMarkPosition.TOP;
            buyButtonDrawableId = R.drawable.single_tap_flipped_vertically_64dp;
            previewButtonCoachMarkPosition = BitmapShape.CoachMarkPosition.TOP;
            previewButtonDrawableId = R.drawable.single_tap_flipped_vertically_64dp;
        }
    }

    private void showCoachMarksStep2(int layoutId, boolean drawOnlyOnce) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            scrollView.scrollTo(0, 0);
            tutorialShowcase = TutorialShowcase.from(TitleActivity.this);
            // Three variants: owned (Read/Download visible) marks the button and the cover; a
            // tablet marks the cover and the publisher link; a phone marks only the cover. Close
            // dismisses the showcase, and clicks on main_layout are swallowed.
            if (readDownloadButton.getVisibility() == View.VISIBLE) {
                tutorialShowcase.setContentView(layoutId)
                        .on(R.id.read_download_button)
                        .addCoachMark(R.drawable.single_tap_64dp,
                                getString(R.string.tap_to_start_or_continue_reading),
                                BitmapShape.CoachMarkPosition.RIGHT)
                        .on(R.id.main_view_pager)
                        .addCoachMark(R.drawable.single_tap_64dp,
                                getString(R.string.tap_cover_to_see_page_previews),
                                BitmapShape.CoachMarkPosition.RIGHT)
                        .onClickContentView(R.id.close_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tutorialShowcase.dismiss();
                            }
                        })
                        .onClickContentView(R.id.main_layout, new EmptyOnClickListener());
            } else if (DeviceController.isTablet(this)) {
                tutorialShowcase.setContentView(layoutId)
                        .on(R.id.main_view_pager)
                        .addCoachMark(R.drawable.single_tap_64dp,
                                getString(R.string.tap_cover_to_see_page_previews),
                                BitmapShape.CoachMarkPosition.RIGHT)
                        .on(R.id.publisher_text_view)
                        .addCoachMark(R.drawable.single_tap_64dp,
                                getString(R.string.tap_marked_entries_coach_mark),
                                BitmapShape.CoachMarkPosition.RIGHT)
                        .onClickContentView(R.id.close_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tutorialShowcase.dismiss();
                            }
                        })
                        .onClickContentView(R.id.main_layout, new EmptyOnClickListener());
            } else {
                tutorialShowcase.setContentView(layoutId)
                        .on(R.id.main_view_pager)
                        .addCoachMark(R.drawable.single_tap_64dp,
                                getString(R.string.tap_cover_to_see_page_previews),
                                BitmapShape.CoachMarkPosition.RIGHT)
                        .onClickContentView(R.id.close_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tutorialShowcase.dismiss();
                            }
                        })
                        .onClickContentView(R.id.main_layout, new EmptyOnClickListener());
            }
            if (drawOnlyOnce) {
                tutorialShowcase.showOnce(logTag.concat("showCoachMarksStep2"));
            } else {
                tutorialShowcase.show();
            }
        }
    }

    /**
     * Registered on main_layout so taps on the overlay background are consumed without closing it.
     */
    private static class EmptyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // keeps overlay opened by not dismissing it
        }
    }


    //endregion

    // region helpers

    private String resolveCreators(List<Creator> source) {
        // Joins the names with the separator between items but not after the last one: on a phone
        // ["Ann", "Bo"] gives "Ann, Bo". An empty list gives "". The separator choice must match
        // setupMultipleSpannableView.
        String result = "";
        for (int i = 0; i < source.size(); i++) {
            result += source.get(i).getName();
            if (i < source.size() - 1) {
                if (DeviceController.isTablet(getApplicationContext())) {
                    result += System.getProperty("line.separator");
                } else {
                    result += COMMA_SEPARATOR;
                }
            }
        }
        if (result.equals("")) {
            return "";
        }
        return result;
    }

    private String resolveCharacters(List<com.mivenix.android.model.Character> source) {
        // Uses the same joining rule as resolveCreators, but the result is shown as plain text
        // with no clickable spans.
        String result = "";
        for (int i = 0; i < source.size(); i++) {
            result += source.get(i).getName();
            if (i < source.size() - 1) {
                if (DeviceController.isTablet(getApplicationContext())) {
                    result += System.getProperty("line.separator");
                } else {
                    result += COMMA_SEPARATOR;
                }
            }
        }
        if (result.equals("")) {
            return "";
        }
        return result.substring(0, result.length());
    }

    private String getPath(DownloadComicTask.FileType fileType) {
        // FULL maps to the full-comic directory and every other type maps to the preview
        // directory.
        return (fileType == DownloadComicTask.FileType.FULL) ?
                IOUtils.getComicFullDir(this).getAbsolutePath() :
                IOUtils.getComicPreviewDir(this).getAbsolutePath();
    }
    //endregion

    @Override
    public void onImageClick(final LoadableImageView view, final int position) {
        final ComicDownloadDelegate instance = ComicDownloadDelegate.getInstance();
        // Blocked while a download that did not start from the library is running. Otherwise the
        // fullscreen pager jumps to the tapped page without animation, and the zoom starts 400 ms
        // later from the tapped view.
        if (instance.isDownloading() && !instance.isDownloadFromLibrary()) {
            instance.showDialogAskStopDownload(this, R.string.stop_downloading_question);
        } else {
            fullscreenViewPager.setCurrentItem(position, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZoomUtil.zoomIn(view, fullscreenViewPager, container);
                }
            }, 400);
        }
    }

    @Override
    public void onNetworkConnected() {
        // Reloading the config starts the load again after the offline state.
        loadConfig();
    }

}
