/*
 * Shows paged search results in a staggered grid and loads more pages as the user scrolls.
 * onCreate binds the views and fetches the config. onFetchConfigReady then starts the purchase
 * flow instead of the parent's menu setup. loadCurrencyProducts builds the grid, reads the query
 * from the launching ACTION_SEARCH intent and asks for the first page. currentPage and pageCount
 * are shared by the scroll listener and the network callbacks. Each request adds one to
 * currentPage as soon as it is enqueued, and every failure takes that one back off.
 */
package com.mivenix.android.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.SearchResultsPage;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.SearchRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.title.SearchAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class SearchResultsActivity extends SearchMenuActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_search_result_layout)
    LinearLayout emptySearchResultLayout;
    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;

    SearchAdapter searchAdapter;
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * currentPage is the page number sent with the next request, starting at 0. pageCount starts
     * at 1 so that paging is allowed before any response. For example, with pageCount 3, pages 0,
     * 1 and 2 are requested, which leaves currentPage at 3 and stops further loads.
     */
    int currentPage = 0;
    int pageCount = 1;
    private String query = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        ButterKnife.bind(this);

        fetchConfig(savedInstanceState);
    }

    @Override
    public void onFetchConfigReady() {
        // super is not called here, so the parent's setupViews is triggered only from
        // onPrepareOptionsMenu.
        startPurchase();
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        openWiFiSettings();
    }

    @Override
    protected void loadCurrencyProducts() {
        super.loadCurrencyProducts();
        // The grid and adapter are built before handleIntent, so searchAdapter exists when the
        // first results arrive. The title is built from the query after that; for example, the
        // query cats gives the results_for text followed by "cats" in quotes.
        setupSectionsRecyclerView();
        handleIntent(getIntent());
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(String.format("%s %s%s%s", getString(R.string.results_for), "\"", query, "\""));
    }

    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            // A null or empty query loads nothing, which leaves the grid empty.
            if (query != null && !query.equals("")) {
                loadSearchResults(false);
            }
        }
    }

    private void setupSectionsRecyclerView() {

        // Four columns on tablets, two otherwise.
        int spanCount = DeviceController.isTablet(this) ? 4 : 2;
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        searchAdapter = new SearchAdapter(new ArrayList<>(0), this);
        recyclerView.setAdapter(searchAdapter);

        scrollListener = new EndlessRecyclerViewScrollListener(staggeredGridLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Another page is loaded only when no load is in progress, pages remain
                // (currentPage != pageCount) and no error message is showing. A loader item is
                // added before the request.
                if (!searchAdapter.isLoading() && currentPage != pageCount) {
                    if (!searchAdapter.isErrorMessageShown()) {
                        searchAdapter.addLoader(recyclerView);
                        loadSearchResults(true);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    void loadSearchResults(boolean isScroll) {

        String nativeLangCode = UserSharedPreferences.readNativeLanguageCode(this);
        String learnLangCode = UserSharedPreferences.readLearningLanguageCode(this);
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(this);

        // Each request carries the stored language codes, the query, the current page and the
        // parental-controls setting as stored text.
        SearchRequest request =
                new SearchRequest(nativeLangCode, learnLangCode, query, currentPage, parentalControlsEnabled);

        RetrofitManager.getInstance(this)
                .buildSearchCall(this, request)
                .enqueue(new CallbackErrorHandler<CallResultWrapper<SearchResultsPage>, SearchResultsPage>(this) {
                    @Override
                    public void onSuccess(SearchResultsPage result) {

                        // Each callback does nothing if the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        pageCount = result.getPageCount();

                        // currentPage is checked against 1 because the first request (page 0)
                        // added one to it when it was enqueued. If that first page is empty, the
                        // empty-result layout replaces the grid.
                        if (currentPage == 1 && result.getData().size() == 0) {
                            swapViewVisibility(recyclerView, emptySearchResultLayout);
                        } else {
                            // For scroll loads, the loader item is removed before the new items
                            // are appended.
                            if (isScroll)
                                searchAdapter.removeLoaderSimple(scrollListener);
                            searchAdapter.addItems(result.getData());

                            searchAdapter.onSuccessfulFetch();
                            toggleHelpIconVisibility(false);
                        }
                    }

                    @Override
                    public void onApiError(int response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (isScroll && !searchAdapter.isErrorMessageShown()) {
                            searchAdapter.removeLoader(scrollListener, false);
                        }
                        // Taking back the increment means the next scroll requests the same page
                        // again.
                        currentPage--;
                        toggleHelpIconVisibility(false);
                    }

                    @Override
                    public void onServerError(int code) {
                        if (isFinishing()) {
                            return;
                        }
                        if (isScroll && !searchAdapter.isErrorMessageShown()) {
                            searchAdapter.removeLoader(scrollListener, false);
                        }
                        currentPage--;
                        toggleHelpIconVisibility(false);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (isFinishing()) {
                            return;
                        }
                        if (isScroll && !searchAdapter.isErrorMessageShown()) {
                            searchAdapter.removeLoader(scrollListener, false);
                        }
                        currentPage--;
                        toggleHelpIconVisibility(false);
                    }
                });

        // The increment runs as soon as the request is enqueued, before any of its callbacks,
        // which arrive later.
        currentPage++;
    }
}
