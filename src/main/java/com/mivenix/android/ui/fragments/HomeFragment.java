/*
 * Builds the home screen: a banner pager with page dots, two clickable small banners and a
 * vertical list of sections, all filled from one home-screen request. onCreateView binds the
 * views, shows a progress dialog, sends the request and builds the section adapter. The request is
 * built from the saved language codes, the platform and the parental-controls flag. On success the
 * callback fills the banners and, when asked, the sections; each failure path dismisses the dialog
 * and passes the content and the no-internet layout to swapVisibility. The banner fields written
 * by setupBanners are read later by onClick to open deep links. A local broadcast or updateUI can
 * trigger a fresh fetch.
 */
package com.mivenix.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.Banner;
import com.mivenix.android.model.BannerActionType;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.DemoTitle;
import com.mivenix.android.model.HomeScreen;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetHomeRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.DemoTitleView;
import com.mivenix.android.ui.adapters.SectionAdapter;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;
import com.mivenix.android.ui.controls.image.GalleryViewPager;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.pager.FixedSpeedScroller;
import com.mivenix.android.util.BannerUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    static final String TAG = HomeFragment.class.getSimpleName();

    @BindView(R.id.recycler_view_home) ExpandableHeightRecyclerView sectionsRecyclerView;

    @BindView(R.id.banner2_image_view) LoadableImageView banner2ImageView;
    @BindView(R.id.banner3_image_view) LoadableImageView banner3ImageView;

    @BindView(R.id.pager) GalleryViewPager pager;
    @BindView(R.id.dots_layout) LinearLayout dotsLayout;

    @BindView(R.id.main_scroll_view) NestedScrollView mainScrollView;

    @BindView(R.id.no_internet_layout) public LinearLayout noInternetLayout;
    @BindView(R.id.no_internet_title) TextView noInternetTitle;
    @BindView(R.id.no_internet_description) TextView noInternetDescription;

    /**
     * Created empty in setupSectionsRecyclerView. Request callbacks replace its items only when
     * fetchHomeScreen was called with true.
     */
    SectionAdapter sectionAdapter;

    /**
     * Written by setupBanners and read by onClick to build a deep link. They stay null until a
     * response carrying both banner 2 and banner 3 arrives.
     */
    String banner2Link;
    String banner3Link;
    BannerActionType banner2ActionType;
    BannerActionType banner3ActionType;

    /**
     * Assigned only when a deep link yields a demo title. onDestroyView checks it to decide
     * whether to shut down the comic download delegate.
     */
    DemoTitleView demoTitleView;

    /**
     * Listens on the local "parental_controls_changed" action, which is registered in
     * onCreateView. It refetches everything, sections included, when the "broadcast_message" extra
     * is "fetch_home".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("broadcast_message");
            if (message.equals("fetch_home")) {
                // The dots flag is set before the refetch, so the banner header rebuilt by
                // setupBanners can redraw its dots.
                enablePagerDotsRedraw();
                fetchHomeScreen(true);
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
        // Binding must come before the next calls, since fetchHomeScreen and
        // setupSectionsRecyclerView both touch bound views.
        ButterKnife.bind(this, view);

        if (getActivity() != null)
            ((BaseActivity) getActivity()).showProgressDialog();
        // The request is only enqueued here. onSuccess reads the sectionAdapter field when it
        // runs, so the adapter created on the next line is the one it fills.
        fetchHomeScreen(true);
        setupSectionsRecyclerView();

        FragmentActivity activity = getActivity();
        // The receiver is registered only when an activity is attached. onDestroyView unregisters
        // it, so each view lifetime has at most one registration.
        if (activity != null)
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(receiver, new IntentFilter("parental_controls_changed"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView, so no receiver outlives the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);

        if (pager != null) {
            pager.onDestroy();
        }

        // The download delegate is shut down only when a demo title view was created by a banner
        // deep link.
        if (demoTitleView != null) {
            ComicDownloadDelegate.getInstance().onDestroy();
        }
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).openWiFiSettings();
    }

    public void enablePagerDotsRedraw() {
        pager.setShouldRedrawDots(true);
    }

    // Requests
    public void fetchHomeScreen(boolean fromResume) {
        // Without a context, nothing is sent and no callback runs. For example, a fragment that is
        // not attached gets no request.
        Context context = getContext();
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            String nativeCode = UserSharedPreferences.readNativeLanguageCode(applicationContext);
            String learningCode = UserSharedPreferences.readLearningLanguageCode(applicationContext);
            String platform = DeviceController.getAndroidPlatform(context);
            String parental = UserSharedPreferences.readParentalControlsEnabled(context);
            GetHomeRequest request = new GetHomeRequest(nativeCode, learningCode, platform, parental);
            // Exactly one of the four overrides below runs for each request. Every one of them
            // except onSuccess ends in the no-internet layout.
            RetrofitManager.getInstance(context).buildGetHomeCall(context, request)
                    .enqueue(new CallbackErrorHandler<CallResultWrapper<HomeScreen>, HomeScreen>(context) {
                @Override
                public void onSuccess(HomeScreen homeScreen) {
                    // A detached fragment ignores the result, which keeps the callback from
                    // touching views after the fragment has left its activity.
                    if (!isDetached()) {
                        setupBanners(homeScreen);
                        // updateBanners passes false, so only the banners change and the current
                        // section list stays as it is.
                        if (fromResume)
                            sectionAdapter.setItems(homeScreen.getSections());
                        if (getActivity() != null)
                            ((BaseActivityPresenter) getActivity()).dismissProgressDialog();
                    }
                }

                @Override
                public void onApiError(int code) {
                    onFetchHomeApiError();
                }

                @Override
                public void onServerError(int code) {
                    onFetchHomeServerError(code);
                }

                @Override
                public void onFailure(Throwable t) {
                    onFetchHomeFailure();
                }
            });
        }
    }

    /**
     * Handles server errors. The network-listen broadcast is sent only for a request timeout; any
     * other server code just shows the no-internet layout.
     */
    public void onFetchHomeServerError(int code) {
        if (!isDetached()) {
            if (getActivity() != null)
                ((BaseActivityPresenter) getActivity()).dismissProgressDialog();
            swapVisibility(mainScrollView, noInternetLayout);
            if (code == ApiHelper.CODE_REQUEST_TIMEOUT) sendNetworkListenBroadcast();
        }
    }

    /**
     * Handles API errors. It shows the no-internet layout like the other error paths but never
     * sends the network-listen broadcast.
     */
    public void onFetchHomeApiError() {
        if (!isDetached()) {
            if (getActivity() != null)
                ((BaseActivityPresenter) getActivity()).dismissProgressDialog();
            swapVisibility(mainScrollView, noInternetLayout);
        }
    }

    /**
     * Handles a failed request, such as one with no connection. It always sends the network-listen
     * broadcast after showing the no-internet layout.
     */
    public void onFetchHomeFailure() {
        if (!isDetached()) {
            if (getActivity() != null)
                ((BaseActivityPresenter) getActivity()).dismissProgressDialog();
            swapVisibility(mainScrollView, noInternetLayout);
            sendNetworkListenBroadcast();
        }
    }

    /**
     * Fills the banners in a fixed order with early exits. If banner 2 is missing, nothing
     * changes. If banner 3 is missing, only banner2Link is stored. If the main banner list is
     * missing, the links and action types are stored but no image or pager page is loaded.
     */
    public void setupBanners(HomeScreen model) {
        Banner banner2 = model.getBanner2();

        if (banner2 == null) {
            return;
        }
        banner2Link = banner2.getLink();

        Banner banner3 = model.getBanner3();

        if (banner3 == null) {
            return;
        }

        banner3Link = banner3.getLink();
        banner2ActionType = banner2.getActionType();
        banner3ActionType = banner3.getActionType();

        List<Banner> mainBanner = model.getMainBanner();

        if (mainBanner == null) {
            return;
        }

        pager.setupBannerHeader(dotsLayout, mainBanner);
        // This keeps every other page alive. For example, 4 main banners give a limit of 3, so all
        // 4 pages stay built.
        pager.setOffscreenPageLimit(mainBanner.size() - 1);
        banner2ImageView.load(banner2.getImageURL(), R.drawable.no_image_small_banner);
        banner3ImageView.load(banner3.getImageURL(), R.drawable.no_image_small_banner);

        // The custom scroller is installed after every successful banner setup, so it replaces
        // whatever scroller the pager had before.
        setupPagerScroller();
    }

    // Replaces the ViewPager's private scroller via reflection to control the page scroll speed
    void setupPagerScroller() {
        try {
            // The field is looked up on ViewPager itself because it is declared there and not on
            // the GalleryViewPager subclass.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();

            Context context = getContext();
            if (context != null) {
                FixedSpeedScroller fixedSpeedScroller =
                        new FixedSpeedScroller(context.getApplicationContext(), sInterpolator);

                // The swap happens only with a context. Otherwise the pager keeps its current
                // scroller.
                scroller.set(pager, fixedSpeedScroller);
            }
        } catch (NoSuchFieldException e) {
            // Reflection failures are only logged, and the pager goes on with its existing
            // scroller.
            Log.e("Error message: ", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("Error message: ", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("Error message: ", e.getMessage());
        }
    }

    /**
     * Attaches a new empty SectionAdapter with a vertical layout manager. It is called again by
     * updateUI, which discards the old adapter's items.
     */
    private void setupSectionsRecyclerView() {
        sectionsRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        sectionsRecyclerView.setLayoutManager(layoutManager);
        BaseActivityPresenter activity = (BaseActivityPresenter) getActivity();
        sectionAdapter = new SectionAdapter(new ArrayList<>(), getContext(), activity);
        sectionsRecyclerView.setAdapter(sectionAdapter);
        // Nested scrolling is turned off so the outer main scroll view handles the scrolling of
        // the whole screen.
        sectionsRecyclerView.setNestedScrollingEnabled(false);
        sectionsRecyclerView.enableExpand();
        if (getActivity() != null)
            ((BaseActivityPresenter) getActivity()).dismissProgressDialog();
    }

    public void refresh() {
        pager.refresh();
    }

    @OnClick({R.id.banner2_image_view, R.id.banner3_image_view})
    public void onClick(View view) {
        Uri linkUri;

        // Each small banner maps to its own stored link and action type. Any other view id yields
        // Uri.EMPTY.
        switch (view.getId()) {
            case R.id.banner2_image_view:
                linkUri = BannerUtils.getParsedUri(Uri.parse(banner2Link), banner2ActionType);
                break;
            case R.id.banner3_image_view:
                linkUri = BannerUtils.getParsedUri(Uri.parse(banner3Link), banner3ActionType);
                break;
            default:
                linkUri = Uri.EMPTY;
        }

        // Only a non-null demo title creates a view. A failed fetch shows the server-error toast,
        // but only while an activity is attached.
        BannerUtils.openDeepLink(getActivity(), linkUri, new BannerUtils.OnDemoTitleFetchedListener() {
            @Override public void onSuccess(DemoTitle demoTitle) {
                if (demoTitle != null) {
                    demoTitleView = new DemoTitleView(getActivity(), demoTitle);
                }
            }
            @Override public void onFailure() {
                if (getActivity() != null)
                    ((BaseActivityPresenter) getActivity()).showToast(R.string.server_error);
            }
        });
    }

    @Override
    public void onPause() {
        // The pager is paused before the fragment's own pause. Unlike onResume, this assumes the
        // pager is bound.
        pager.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pager != null)
            pager.onResume();
    }

    /**
     * Resets the no-internet texts, detaches the current adapter, refetches with sections and
     * attaches a fresh adapter. The callback fills whichever adapter the field holds when it runs.
     */
    public void updateUI() {
        noInternetTitle.setText(R.string.no_internet_connection);
        noInternetDescription.setText(R.string.check_connection_try_again);
        sectionsRecyclerView.setAdapter(null);
        fetchHomeScreen(true);
        setupSectionsRecyclerView();
    }

    /**
     * Refreshes the banners only, because false keeps the current section items.
     */
    public void updateBanners() {
        fetchHomeScreen(false);
    }
}
