/*
 * Shows the signed-in user's library as a paged staggered grid, or a not-logged-in, empty or
 * no-internet layout in its place. fetchLibrary requests the page at nextPage and raises nextPage
 * as soon as the call is queued; its callbacks fill the adapter, set totalPages, or lower nextPage
 * again on error. The endless scroll listener calls fetchLibrary while nextPage is below
 * totalPages and no load is running. A local broadcast receiver, registered after login and
 * removed with the view, triggers full refetches or redraws. As a download subscriber, it opens
 * the preview or full reader once a comic is ready.
 */
package com.mivenix.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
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
import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.comicreader.ui.PreviewComicReaderActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.delegate.download.comic.ComicActivitySubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.page.LibraryPage;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetLibraryRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.title.LibraryAdapter;
import com.mivenix.android.ui.controls.EndlessRecyclerViewScrollListener;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.fragments.main.MainFragment;
import com.mivenix.android.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends BaseFragment implements ComicActivitySubscriber {
  static final String TAG = LibraryFragment.class.getSimpleName();
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.progress_bar_container) RelativeLayout progressBarContainer;
  @BindView(R.id.progress_bar_title) TextView progressBarTitle;
  @BindView(R.id.no_internet_layout) public LinearLayout noInternetLayout;
  @BindView(R.id.no_internet_title) TextView noInternetTitle;
  @BindView(R.id.no_internet_description) TextView noInternetDescription;
  @BindView(R.id.empty_lib_layout) LinearLayout emptyLibLayout;
  @BindView(R.id.not_logged_layout) LinearLayout notLoggedLayout;
  @BindView(R.id.login_title) TextView loginTitle;
  @BindView(R.id.open_sign_in_button) ColoredButton openSignInButton;
  @BindView(R.id.not_a_member_text_view) TextView notAMemberTextView;
  @BindView(R.id.create_account_button) Button createAccountButton;

  LibraryAdapter adapter;
  EndlessRecyclerViewScrollListener scrollListener;

  private StaggeredGridLayoutManager layoutManager;
  private Unbinder unbinder;

  /**
   * Page count from the latest successful response; 0 until then, and 0 in a response means the
   * library is empty.
   */
  int totalPages = 0;
  /**
   * Index passed with the next library request, raised when a request is queued and lowered when
   * it fails, so a failed page is requested again on the next try.
   */
  int nextPage = 0;

  public static LibraryFragment newInstance() {
    return new LibraryFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_library, container, false);
    unbinder = ButterKnife.bind(this, view);

    setupRecyclerView();

    String authToken = UserSharedPreferences.readAuthToken(getContext());
    // An empty stored token means no user is signed in, so the sign-in prompt replaces the list
    // and nothing is fetched.
    if (authToken.isEmpty()) {
      swapVisibility(recyclerView, notLoggedLayout);
    } else {
      onLoggedIn();
    }

    return view;
  }

  private void onLoggedIn() {
    fetchLibrary(false, false);

    FragmentActivity activity = getActivity();
    if (activity != null) {
      // Unregistering first means a repeat call, such as after onLoginSuccess, does not leave the
      // same receiver registered twice.
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
      LocalBroadcastManager.getInstance(activity)
              .registerReceiver(receiver, new IntentFilter("library_broadcast_event"));
    }
  }

  public void onLoginSuccess() {
    Log.d(TAG, "onLoginSuccess: ");
    progressBarContainer.setVisibility(View.GONE);
    // Restarts paging before the first fetch; addOnScrollListener then restores paging that
    // onLogoutSuccess removed with clearOnScrollListeners.
    resetIndexes();
    onLoggedIn();
    addOnScrollListener();
  }

  public void updateViews() {
    notLoggedLayout.setVisibility(View.GONE);
    progressBarContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void onResume() {
    super.onResume();
    ComicDownloadDelegate.getInstance().subscribe(this);
    // onClick disables both buttons as it launches login or registration; returning to the
    // fragment enables them again.
    openSignInButton.setClickable(true);
    createAccountButton.setClickable(true);
    if (UserSharedPreferences.readAuthToken(getContext()).isEmpty()) {
      swapVisibility(recyclerView, notLoggedLayout);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Removed together with the views because the receiver's handlers use the adapter and the
    // layouts that unbind() releases.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    unbinder.unbind();
  }

  private void setupRecyclerView() {
    // Four columns on a tablet, two on any other device.
    int spanCount = DeviceController.isTablet(getContext()) ? 4 : 2;
    layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new LibraryAdapter(new ArrayList<>(0), (BaseActivityPresenter) getActivity());
    adapter.setHasStableIds(true);
    recyclerView.setAdapter(adapter);

    removeRecyclerViewAnimations();

    addOnScrollListener();
  }

  private void removeRecyclerViewAnimations() {
    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
    // Turning off change animations makes notifyDataSetChanged redraw changed cells in place
    // rather than cross-fading them.
    if (animator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }
  }

  private void addOnScrollListener() {
    scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        boolean isLoading = adapter.isLoading();
        // With 3 pages, the first load requests index 0 and sets nextPage to 1; scrolling then
        // requests 1 and 2, after which nextPage equals 3 and paging stops.
        boolean reachedLastPage = nextPage == totalPages;
        if (!isLoading && !reachedLastPage) {
          // The loader cell marks a load as running, so isLoading() blocks further requests until
          // a callback removes it.
          adapter.addLoader(recyclerView);
          fetchLibrary(true, true);
        }
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
  }

  /**
   * notifyChanged redraws the whole list after new items arrive; loadMore means a loader cell was
   * added and must be removed when the call ends.
   */
  void fetchLibrary(final boolean notifyChanged, final boolean loadMore) {
    final Context context = getContext();
    RetrofitManager.getInstance(context).buildGetLibraryCall(context, new GetLibraryRequest(nextPage))
            .enqueue(new CallbackErrorHandler<CallResultWrapper<LibraryPage>, LibraryPage>(context) {
              @Override
              public void onSuccess(LibraryPage result) {
                // Responses can arrive after the fragment is detached or its views are gone. Every
                // callback bails out in that case.
                if (isDetached() || getActivity() == null || recyclerView == null) {
                  return;
                }

                totalPages = result.getPageCount();
                // A page count of zero swaps in the empty layout and returns before any item is
                // added.
                if (totalPages == 0) {
                  swapVisibility(recyclerView, emptyLibLayout);
                  return;
                }

                if (loadMore) {
                  // On the first load no loader cell was added, so only paging loads remove one.
                  adapter.removeLoaderSimple(scrollListener);
                }

                if (recyclerView != null && !recyclerView.isShown()) {
                  recyclerView.setVisibility(View.VISIBLE);
                }
                Log.d("LibraryFragment", "Entitlements for library updated!");
                adapter.addItems(result.getData());
                adapter.onSuccessfulFetch();
                // Calls from onFetchNeeded and scrolling pass true; the first load after login
                // passes false and adds items to the still-empty adapter.
                if (notifyChanged) {
                  adapter.notifyDataSetChanged();
                }
              }

              @Override
              public void onApiError(int apiCode) {
                if (isDetached() || getActivity() == null || recyclerView == null) {
                  return;
                }
                ((BaseActivityPresenter) getActivity()).dismissProgressDialog();

                // The loader is removed only when the adapter is not already showing an error
                // message.
                if (loadMore && !adapter.isErrorMessageShown()) {
                  adapter.removeLoader(scrollListener, false);
                }

                --nextPage;
              }

              @Override
              public void onServerError(int code) {
                if (isDetached() || getActivity() == null || recyclerView == null) {
                  return;
                }
                ((BaseActivity) getActivity()).dismissProgressDialog();

                if (loadMore && !adapter.isErrorMessageShown()) {
                  adapter.removeLoader(scrollListener, false);
                }

                --nextPage;

                // Only a timeout counts as lost connectivity; other server errors keep the current
                // layout.
                if (code == ApiHelper.CODE_REQUEST_TIMEOUT) {
                  swapVisibility(recyclerView, noInternetLayout);
                  sendNetworkListenBroadcast();
                }
              }

              @Override
              public void onFailure(Throwable t) {
                if (isDetached() || getActivity() == null || recyclerView == null) {
                  return;
                }
                ((BaseActivity) getActivity()).dismissProgressDialog();

                if (loadMore && !adapter.isErrorMessageShown()) {
                  adapter.removeLoader(scrollListener, false);
                }

                --nextPage;
                // Any transport failure shows the no-internet layout and starts listening for the
                // network to return.
                swapVisibility(recyclerView, noInternetLayout);
                sendNetworkListenBroadcast();
              }
            });

    // enqueue returns before any callback runs, so the callbacks see this raised value, and their
    // decrement brings it back to the failed index.
    ++nextPage;
  }

  public void onLogoutSuccess() {
    recyclerView.setVisibility(View.GONE);
    emptyLibLayout.setVisibility(View.GONE);
    noInternetLayout.setVisibility(View.GONE);

    notLoggedLayout.setVisibility(View.VISIBLE);
    adapter.clearItems();
    // Removes the endless scroll listener so a logged-out list can't trigger page loads.
    recyclerView.clearOnScrollListeners();
  }

  public void onFetchNeeded() {
    notLoggedLayout.setVisibility(View.INVISIBLE);
    emptyLibLayout.setVisibility(View.INVISIBLE);
    adapter.clearItems();
    // nextPage goes back to 0 so the refetch starts again at the first page, replacing the cleared
    // items.
    resetIndexes();
    fetchLibrary(true, false);
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String message = intent.getStringExtra("broadcast_message");
      // Only these two messages are handled; any other message is ignored.
      if (message.equals("library_fetch_needed")) {
        // The cached library response is dropped first so the refetch does not get stale data
        // back.
        CachedUrlsManager.getInstance().removeCachedRequest(ApiHelper.GET_LIBRARY_URL);
        onFetchNeeded();
      } else if (message.equals("library_notify_dataset_changed")) {
        adapter.notifyDataSetChanged();
      }
    }
  };

  public LibraryAdapter getAdapter() {
    return adapter;
  }

  public void scrollToTop() {
    // Stopping the fling first keeps momentum from carrying the list away from the top again.
    recyclerView.stopScroll();
    recyclerView.getLayoutManager().scrollToPosition(0);
  }

  @OnClick({R.id.create_account_button, R.id.open_sign_in_button})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.open_sign_in_button:
        // Disabled before launching so a second tap can't open another login screen; onResume
        // enables it again.
        openSignInButton.setClickable(false);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        break;
      case R.id.create_account_button:
        createAccountButton.setClickable(false);
        Intent registerIntent = new Intent(getActivity(), RegisterUserDataActivity.class);
        startActivity(registerIntent);
        break;
    }
  }

  private void resetIndexes() {
    // totalPages is 1, not 0, so the scroll check nextPage == totalPages (0 vs 1) does not block
    // loading before the first response arrives.
    totalPages = 1;
    nextPage = 0;
  }

  @Override
  public void onFileError(boolean preview) {
    if (getActivity() == null) {
      return;
    }
    ((BaseActivity) getActivity()).showToast(R.string.file_error);
  }

  @Override
  public void onPreDownload(boolean isEncrypted) {

  }

  /**
   * Opens the reader only while the activity is not paused and the tab at position 3 is selected.
   * If getActivity() is null, nothing is opened.
   */
  @Override
  public void onPostExecute(String titleKey, boolean preview) {
    if (isDetached() || getActivity() == null) {
      return;
    }

    MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null) {
      MainFragment mainFragment = mainActivity.mainFragment;
      boolean activityIsPaused = mainActivity.isPaused();
      // The Javadoc above covers this check; when either condition holds the ready comic is not
      // opened from here.
      boolean isNotActiveFragment = mainFragment.tabs.getSelectedTabPosition() != 3;

      if (activityIsPaused || isNotActiveFragment) {
        return;
      }
    }

    // The reader is opened with isEncrypted set to true.
    openComicReader(true, titleKey, preview);
  }

  private void openComicReader(boolean isEncrypted, String titleKey, boolean preview) {
    // Both extras are passed as strings, so is_encrypted arrives as "true" or "false".
    List<IntentExtra> intentExtras = new ArrayList<>(2);
    intentExtras.add(new IntentExtra("title_key", titleKey));
    intentExtras.add(new IntentExtra("is_encrypted", String.valueOf(isEncrypted)));

    if (preview) {
      ((MainActivity) getActivity()).startActivityWithExtras(PreviewComicReaderActivity.class, intentExtras);
    } else {
      ((MainActivity) getActivity()).startActivityWithExtras(FullComicReaderActivity.class, intentExtras);
    }
  }

  @Override
  public void onDownloadError(int errorCode, String messageApi) {
    if (getActivity() == null) {
      return;
    }
    ((MainActivity) getActivity()).showInfoDialog(errorCode, messageApi);
  }

  @Override
  public void onPrepareGetDownloadInfo(boolean preview) {

  }

  public void onNetworkConnected() {
    // Hides the offline layout and reloads the library from the first page.
    noInternetLayout.setVisibility(View.INVISIBLE);
    onFetchNeeded();
  }

  @OnClick(R.id.network_settings_button)
  public void onViewClicked() {
    ((BaseActivity) getActivity()).openWiFiSettings();
  }
}
