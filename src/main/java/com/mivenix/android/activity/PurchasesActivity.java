/*
 * Shows the user's order history as a paged list inside a scroll view, and loads the next page
 * when the scroll view reaches its bottom. When config is ready the purchase setup starts, and the
 * loadCurrencyProducts override builds the list and requests the first page. nextPage and
 * totalPages are shared by the scroll listener and fetchPurchaseHistory. nextPage advances as each
 * request is enqueued, and each error callback while the activity is not finishing moves it back.
 * A timeout shows the no-internet layout and arms a retry, which onResume carries out by reloading
 * config.
 */
package com.mivenix.android.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.OrderHistoryPage;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.request.GetOrderHistoryRequest;
import com.mivenix.android.ui.adapters.PurchaseAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PurchasesActivity extends BaseActivity {
    @BindView(R.id.purchase_history_recycle_view)
    ExpandableHeightRecyclerView recyclerView;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;
    @BindView(R.id.empty_purchases_layout)
    LinearLayout noPurchasesLayout;
    @BindView(R.id.no_internet_title)
    TextView noInternetTitle;

    PurchaseAdapter purchaseAdapter;
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Set when a request times out; the next onResume swaps the list back in, reloads config and
     * clears the flag.
     */
    boolean needsRetry = false;
    int totalPages = 1;
    /**
     * Index of the next page to request; totalPages stays at 1 until a response gives the real
     * count.
     */
    int nextPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);
        ButterKnife.bind(this);
        fetchConfig(savedInstanceState);
        getSupportActionBar().setTitle(R.string.my_purchases);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRetry) {
            swapViewVisibility(noInternetLayout, scrollView);
            loadConfig();
            needsRetry = false;
        }
    }

    @Override
    protected void onFetchConfigReady() {
        startPurchase();
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        openWiFiSettings();
    }

    @Override
    protected void loadCurrencyProducts() {
        super.loadCurrencyProducts();
        setupRecyclerView();
        fetchPurchaseHistory(false);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The outer ScrollView does the scrolling, so the recycler's nested scrolling is turned
        // off and paging is triggered from the scroll view.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.enableExpand();
        recyclerView.setLayoutManager(layoutManager);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // The view is at the bottom when the last child's bottom plus bottom padding equals
            // the visible height plus the scroll offset; e.g. bottom 2000, padding 0, height 800
            // and scrollY 1200 give 0.
            if (scrollView != null && (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() +
                    scrollView.getPaddingBottom() - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
                //scroll view is at bottom
                if (!purchaseAdapter.isLoading() && nextPage != totalPages && !purchaseAdapter.isErrorMessageShown()) {
                    purchaseAdapter.addLoader(recyclerView);
                    fetchPurchaseHistory(true);
                }
            }
        });

        purchaseAdapter = new PurchaseAdapter(new ArrayList<>(), PurchasesActivity.this, DeviceController.isTablet(this));
        recyclerView.setAdapter(purchaseAdapter);
    }

    private void fetchPurchaseHistory(final boolean withLoader) {
        // Only the first page, or a page below totalPages, is requested; e.g. with totalPages 3,
        // pages 0 to 2 are fetched, and nextPage 3 stops further calls.
        if (nextPage == 0 || nextPage < totalPages) {
            getRetrofitInstance().buildGetOrderHistoryCall(this, new GetOrderHistoryRequest(nextPage))
                    .enqueue(new CallbackErrorHandler<CallResultWrapper<OrderHistoryPage>, OrderHistoryPage>(this) {
                        @Override
                        public void onSuccess(OrderHistoryPage result) {
                            if (!isFinishing()) {
                                if (scrollView.getVisibility() == View.INVISIBLE) {
                                    scrollView.setVisibility(View.VISIBLE);
                                }

                                // Every response overwrites totalPages, and a count of 0 shows the
                                // no-purchases layout instead of the list.
                                totalPages = result.pageCount;
                                if (totalPages == 0) {
                                    swapViewVisibility(scrollView, noPurchasesLayout);
                                } else {
                                    if (withLoader) {
                                        purchaseAdapter.removeLoaderSimple(scrollListener);
                                    }

                                    swapViewVisibility(noPurchasesLayout, scrollView);

                                    purchaseAdapter.addItems(result.orders);
                                    purchaseAdapter.onSuccessfulFetch();
                                }
                            }
                        }

                        @Override
                        public void onApiError(int errorCode) {
                            if (!isFinishing()) {
                                if (withLoader && !purchaseAdapter.isErrorMessageShown()) {
                                    purchaseAdapter.removeLoader(scrollListener, false);
                                }
                                // Moves nextPage back so that the same page is retried on the next
                                // scroll to the bottom.
                                nextPage--;
                            }
                        }

                        @Override
                        public void onServerError(int errorCode) {
                            if (!isFinishing()) {
                                if (withLoader && !purchaseAdapter.isErrorMessageShown()) {
                                    purchaseAdapter.removeLoader(scrollListener, false);
                                }
                                nextPage--;

                                // Only an HTTP 408 timeout switches to the no-internet layout and
                                // arms the retry in onResume; other server errors leave the list
                                // as it is.
                                if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                                    swapViewVisibility(scrollView, noInternetLayout);
                                    needsRetry = true;
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (!isFinishing()) {
                                if (withLoader && !purchaseAdapter.isErrorMessageShown()) {
                                    purchaseAdapter.removeLoader(scrollListener, false);
                                }
                                nextPage--;
                            }
                        }
                    });
            nextPage++;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the paging counters back to their starting values.
        nextPage = 0;
        totalPages = 1;
    }
}
