/*
 * Base screen for a paged grid of titles matching one query; each subclass supplies the title
 * label and the call that fetches one page. onCreate binds views, starts the config fetch and sets
 * the toolbar title. loadCurrencyProducts builds the grid and requests the first page, and the
 * scroll listener requests later pages near the end of the list. pagesFetched and totalPages are
 * shared state: enqueueFetch raises pagesFetched when a call is queued, every failure lowers it,
 * and every success sets totalPages from the reply.
 */
package com.mivenix.android.activity.title.result;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.ListSection;
import com.mivenix.android.model.ListSectionEntry;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.ui.adapters.title.SearchAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

abstract class ResultActivity extends BaseActivity {

    static final String TAG = ResultActivity.class.getSimpleName();

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;

    SearchAdapter adapter;
    private List<ListSectionEntry> entitlements = new ArrayList<>();
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Starts at 1 so a first page can be requested before any reply; each successful reply
     * replaces it with the server's page count.
     */
    int totalPages = 1;
    /**
     * Count of page requests queued and not failed, also used by subclasses as the page number of
     * the next request.
     */
    int pagesFetched = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        ButterKnife.bind(this);

        fetchConfig(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(buildTitle());
        }

    }

    /**
     * Puts the label from getTitleResId before the quoted "name" extra, as label "name"; a missing
     * extra is formatted as the text null.
     */
    protected CharSequence buildTitle() {
        return String.format("%s \"%s\"", getString(getTitleResId()), getIntent().getStringExtra("name"));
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

        // The grid is set up before loading so adapter and scrollListener exist when
        // enqueueFetch's callbacks use them.
        setupSectionsRecyclerView();

        // Only fetch while there are pages left to load
        if (pagesFetched ==0 || !(pagesFetched > totalPages - 1)) {
            loadPage(false);
        }

    }

    private void setupSectionsRecyclerView() {

        int orientation = StaggeredGridLayoutManager.VERTICAL;

        int spanCount = DeviceController.isTablet(this) ? 4 : 2;

        final StaggeredGridLayoutManager manager =
                new StaggeredGridLayoutManager(spanCount, orientation);

        recyclerView.setLayoutManager(manager);

        // adapter is assigned further down; the listener reads the field when onLoadMore runs, not
        // when it is created.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Waits while a page is loading, once the page count is reached, or while an error
                // message is shown; the loader row goes in before the request, matching showLoader
                // true.
                if (!adapter.isLoading() && pagesFetched != totalPages && !adapter.isErrorMessageShown()) {

                    adapter.addLoader(recyclerView);

                    if (pagesFetched ==0 || !(pagesFetched > totalPages - 1)) {
                        loadPage(true);
                    }
                }

            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(manager);

        adapter = new SearchAdapter(entitlements, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setNestedScrollingEnabled(false);

    }

    protected abstract void loadPage(boolean showLoader);

    protected abstract int getTitleResId();

    /**
     * Read from the intent on each call; it is null if the launching intent has no "key" extra.
     */
    protected String getQueryKey() {
        return getIntent().getStringExtra("key");
    }

    /**
     * Failures are not retried here. The counter is bumped when the call is queued and stepped back
     * when the call fails, so the failed page can be requested again.
     */
    protected void enqueueFetch(Call<CallResultWrapper<ListSection>> call, final boolean showLoader) {
        call.enqueue(
                new CallbackErrorHandler<CallResultWrapper<ListSection>, ListSection>(this) {

                    @Override
                    public void onSuccess(ListSection result) {

                        // A closing screen ignores the reply, leaving totalPages and the list
                        // unchanged.
                        if (ResultActivity.this.isFinishing()) return;

                        if (showLoader) {
                            adapter.removeLoaderSimple(scrollListener);
                        }

                        totalPages = result.getPageCnt();
                        adapter.addItems(result.getContents());
                        adapter.onSuccessfulFetch();

                    }

                    @Override
                    public void onApiError(int code) {
                        // Stepped back before the finishing check so the counter is restored even
                        // while closing; the next loadPage then sends the same page number again.
                        pagesFetched--;

                        if (ResultActivity.this.isFinishing()) return;

                        // A loader row exists only when showLoader was true, and it is left alone
                        // while the adapter shows an error message.
                        if (showLoader && !adapter.isErrorMessageShown()
                                ) {

                            adapter.removeLoader(scrollListener, false);
                        }

                    }

                    @Override
                    public void onServerError(int code) {
                        // Same handling as onApiError: the page slot is given back first.
                        pagesFetched--;

                        if (ResultActivity.this.isFinishing()) return;

                        if (showLoader && !adapter.isErrorMessageShown()
                                )
                        {

                            adapter.removeLoader(scrollListener, false);
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        pagesFetched--;

                        if (ResultActivity.this.isFinishing()) return;

                        if (showLoader && !adapter.isErrorMessageShown()
                                )
                        {

                            adapter.removeLoader(scrollListener, false);
                        }
                    }
                }

        );
        // Runs right after enqueue returns, after the subclass built its request with the old
        // value; each failure callback undoes it.
        pagesFetched++;
    }


}
