/*
 * Shows the signed-in user's LZ grams in a two-column staggered grid, fetching them page by page
 * and switching among the list, an empty layout, a not-logged-in layout, a no-internet layout and
 * a progress overlay. onCreateView binds the views and builds the recycler and adapter before it
 * checks the stored auth token, because onLoggedIn starts the first fetch and needs the adapter.
 * fetchLzGrams and the endless scroll listener share currentPage and totalPages: each call
 * requests currentPage and then advances it, and a failed call moves it back. A local broadcast
 * carrying lz_grams_changed clears the cached list response and refetches from page zero, and
 * download callbacks play finished videos through the adapter.
 */
package com.mivenix.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.delegate.download.lzgram.LzActivitySubscriber;
import com.mivenix.android.delegate.download.lzgram.LzGramDownloadDelegate;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.LZGram;
import com.mivenix.android.model.page.LZGramsPage;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetLzgramsRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.LzGramAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LzGramsFragment extends BaseFragment implements LzActivitySubscriber {
    private static final String TAG = LzGramsFragment.class.getSimpleName();
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_lz_gram_layout)
    LinearLayout emptyLzGramLayout;
    @BindView(R.id.progress_bar_container)
    RelativeLayout progressBarContainer;
    @BindView(R.id.progress_bar_title)
    TextView progressBarTitle;
    @BindView(R.id.not_logged_layout)
    LinearLayout notLoggedLayout;
    @BindView(R.id.login_title)
    TextView loginTitle;
    @BindView(R.id.open_sign_in_button)
    ColoredButton openSignInButton;
    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;
    @BindView(R.id.no_internet_title)
    TextView noInternetTitle;
    @BindView(R.id.no_internet_description)
    TextView noInternetDescription;
    @BindView(R.id.not_a_member_text_view)
    TextView notAMemberTextView;
    @BindView(R.id.create_account_button)
    Button createAccountButton;
    /**
     * Kept as a field so the fetch callbacks can hand it to the adapter when they remove the
     * loading row.
     */
    EndlessRecyclerViewScrollListener scrollListener;
    LzGramAdapter adapter;
    /**
     * currentPage is the next zero-based page index to request; totalPages comes from the last
     * response and starts at 1, so the first load-more check passes.
     */
    int currentPage = 0;
    int totalPages = 1;
    private Unbinder unbinder;
    /**
     * Registered in onLoggedIn for the lz_grams_broadcast_event action and unregistered in
     * onDestroyView; only the lz_grams_changed message triggers a refetch, and other messages are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("broadcast_message");
            if (message.equals("lz_grams_changed")) {
                // Drop the cached response so the list is fetched fresh
                CachedUrlsManager.getInstance().removeCachedRequest(ApiHelper.GET_LZGRAMS_URL);
                onFetchNeeded();
            }
        }
    };

    public static LzGramsFragment newInstance() {
        LzGramsFragment fragment = new LzGramsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_lz_gram, container, false);
        // Binding has to come before setupRecyclerView and the login check, since both touch bound
        // views; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        setupRecyclerView();
        String authToken = UserSharedPreferences.readAuthToken(getContext());
        // An empty stored token means no signed-in user, so the not-logged-in layout replaces the
        // list and nothing is fetched.
        if (authToken.isEmpty())
            swapVisibility(recyclerView, notLoggedLayout);
        else
            onLoggedIn();
        return v;
    }

    /**
     * Bound to the button in the no-internet layout.
     */
    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        ((BaseActivity) getActivity()).openWiFiSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        String authToken = UserSharedPreferences.readAuthToken(getContext());
        if (authToken.isEmpty())
            swapVisibility(recyclerView, notLoggedLayout);
        else
            swapVisibility(notLoggedLayout, recyclerView);
        // Re-enables the two buttons that onClick disables, so each can launch its screen once per
        // visit to this fragment.
        openSignInButton.setClickable(true);
        createAccountButton.setClickable(true);
    }

    @OnClick({R.id.open_sign_in_button, R.id.create_account_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_sign_in_button: {
                // Stays disabled until onResume, so repeated taps do not start several login
                // screens.
                openSignInButton.setClickable(false);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                // 200 ms after the login screen is started, the list replaces the not-logged-in
                // layout behind it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        swapVisibility(notLoggedLayout, recyclerView);
                    }
                }, 200);
                break;
            }
            case R.id.create_account_button: {
                createAccountButton.setClickable(false);
                startActivity(new Intent(getActivity(), RegisterUserDataActivity.class));
                break;
            }
        }
    }

    private void setupRecyclerView() {
        // Two vertical columns, with item heights allowed to differ.
        final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Asks for the next page only when the adapter is not already loading and currentPage has
        // not reached totalPages. With a pageCount of 3, the first fetch leaves currentPage at 1,
        // scrolling then requests pages 1 and 2, and loading stops once currentPage equals 3.
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (!adapter.isLoading()) {
                    if (currentPage != totalPages) {
                        adapter.addLoader(recyclerView);
                        fetchLzGrams(true);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Starts with an empty list; when the adapter reports that every item has been deleted,
        // the empty layout replaces the list.
        adapter = new LzGramAdapter((BaseActivity) getActivity(), new ArrayList<LZGram>(0), new LzGramsDeletedListener() {
            @Override
            public void onAllLzGramsDeleted() {
                swapVisibility(recyclerView, emptyLzGramLayout);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * loaderShow is true only for scroll-triggered loads, where onLoadMore has added a loader row
     * that the callbacks must remove; initial and refresh loads pass false.
     */
    void fetchLzGrams(final boolean loaderShow) {
        // The request carries currentPage as it stands before the increment at the end of this
        // method.
        RetrofitManager.getInstance(getContext()).buildGetLzgramsCall(getContext(), new GetLzgramsRequest(currentPage))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<LZGramsPage>, LZGramsPage>(getContext()) {
                    @Override
                    public void onSuccess(LZGramsPage response) {
                        // Each callback checks isDetached because the response can arrive after
                        // the fragment has left its activity.
                        if (!isDetached()) {
                            totalPages = response.getPageCount();
                            final List<LZGram> data = response.getData();
                            // currentPage was already advanced after enqueue, so 1 here means the
                            // response to page 0. An empty first page shows the empty layout and
                            // returns, leaving the adapter untouched.
                            if (currentPage == 1) {
                                if (showEmptyLayoutIfEmpty(data.size())) {
                                    return;
                                }
                            }
                            if (loaderShow) {
                                adapter.removeLoaderSimple(scrollListener);
                            }
                            // Bound views are null after onDestroyView has unbound them, hence the
                            // null checks.
                            if (recyclerView != null && !recyclerView.isShown()) {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // Items are appended rather than replaced, so pages accumulate;
                            // onFetchNeeded clears the adapter first when a fresh list is wanted.
                            adapter.addItems(data);
                            adapter.onSuccessfulFetch();
                            if (progressBarContainer != null) {
                                progressBarContainer.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiError(int code) {
                        if (!isDetached()) {
                            // The loader row is removed only for scroll loads, and only when the
                            // adapter is not already showing an error message.
                            if (loaderShow && !adapter.isErrorMessageShown()) {
                                adapter.removeLoader(scrollListener, false);
                            }
                            // Undoes the advance made after enqueue, so the next load-more or
                            // refresh asks for the same page again.
                            currentPage--;
                        }
                    }

                    @Override
                    public void onServerError(int code) {
                        if (!isDetached()) {
                            if (loaderShow && !adapter.isErrorMessageShown()) {
                                adapter.removeLoader(scrollListener, false);
                            }
                            currentPage--;
                            // 408: request timeout
                            if (code == ApiHelper.CODE_REQUEST_TIMEOUT) {
                                // Only a timeout switches to the no-internet layout; other server
                                // errors leave the current view as it is.
                                swapVisibility(recyclerView, noInternetLayout);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (!isDetached()) {
                            if (loaderShow && !adapter.isErrorMessageShown()) {
                                adapter.removeLoader(scrollListener, false);
                            }
                            currentPage--;
                            // Any transport failure is treated as lost connectivity.
                            swapVisibility(recyclerView, noInternetLayout);
                        }
                    }
                });
        // Runs right after enqueue and before any callback, which is why the callbacks see the
        // advanced value.
        currentPage++;
    }

    /**
     * Returns true when size is zero, after swapping the list for the empty layout, so the caller
     * can stop processing the response.
     */
    boolean showEmptyLayoutIfEmpty(int size) {
        boolean showEmpty = false;
        if (size == 0) {
            swapVisibility(recyclerView, emptyLzGramLayout);
            showEmpty = true;
        }
        return showEmpty;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onLoggedIn; unbind afterwards nulls every bound view
        // field.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        unbinder.unbind();
    }

    /**
     * Full reload: clears the items, resets paging to page 0 of 1, shows the list and fetches
     * without a loader row.
     */
    public void onFetchNeeded() {
        notLoggedLayout.setVisibility(View.INVISIBLE);
        emptyLzGramLayout.setVisibility(View.INVISIBLE);
        adapter.clearItems();
        resetIndexes();
        swapVisibility(emptyLzGramLayout, recyclerView);
        fetchLzGrams(false);
    }

    private void resetIndexes() {
        totalPages = 1;
        currentPage = 0;
    }

    /**
     * Used after a sign-in: hides the progress overlay, restarts paging, then runs the same path
     * as a signed-in start, which fetches and subscribes the receiver.
     */
    public void onLoginSuccess() {
        progressBarContainer.setVisibility(View.GONE);
        resetIndexes();
        swapVisibility(emptyLzGramLayout, recyclerView);
        onLoggedIn();
    }

    public void updateViews() {
        notLoggedLayout.setVisibility(View.GONE);
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    private void onLoggedIn() {
        fetchLzGrams(false);
        LzGramDownloadDelegate.getInstance().subscribe(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Unregistering first keeps a single registration when this runs more than once, for
            // example from onCreateView and again from onLoginSuccess.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("lz_grams_broadcast_event"));
        }
    }

    /**
     * Hides the list and the empty layout, shows the not-logged-in layout and drops the loaded
     * items; the paging indexes are left for onLoginSuccess to reset.
     */
    public void onLogoutSuccess() {
        recyclerView.setVisibility(View.GONE);
        emptyLzGramLayout.setVisibility(View.GONE);
        notLoggedLayout.setVisibility(View.VISIBLE);
        adapter.clearItems();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileError() {
        showToast(R.string.file_error);
    }

    @Override
    public void onPostExecute(String lzGramId, String lzTitle) {
        // The video path is the external LZ gram directory plus /id.mp4, so an id of abc gives
        // dir/abc.mp4.
        final String path = IOUtils.getLzGramExternalDir() + "/".concat(lzGramId).concat(".mp4");
        playLZGramVideo(path, lzTitle);
    }

    @Override
    public void onDownloadError(int errorCode, String errorMessage) {}

    public void playLZGramVideo(String externalPath, String lzTitle) {
        adapter.playLzGramVideo(externalPath, lzTitle);
    }

    public void showToast(int resourceId) {
        ((BaseActivity) getActivity()).showToast(resourceId);
    }

    /**
     * Reapplies the texts from string resources to the overlay, not-logged-in and no-internet
     * layouts, and redraws the list items.
     */
    public void updateUI() {
        adapter.notifyDataSetChanged();
        initUpdatingLayout();
        initNotLoggedLayout();
        initNoInternetLayout();
    }

    private void initNoInternetLayout() {
        noInternetTitle.setText(R.string.no_internet_connection);
        noInternetDescription.setText(R.string.check_connection_try_again);
    }

    private void initNotLoggedLayout() {
        loginTitle.setText(R.string.log_in_to_your_account_to_view_your_lz_grams);
        openSignInButton.setText(R.string.log_in);

        notAMemberTextView.setText(R.string.not_a_member);
        createAccountButton.setText(R.string.create_account);
    }

    private void initUpdatingLayout() {
        progressBarTitle.setText(R.string.updating);
    }

    /**
     * Handed to the adapter, which calls it when the last item has been deleted.
     */
    public abstract static class LzGramsDeletedListener {
        public abstract void onAllLzGramsDeleted();
    }
}
