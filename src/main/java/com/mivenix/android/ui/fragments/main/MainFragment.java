package com.mivenix.android.ui.fragments.main;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.SearchMenuActivity;
import com.mivenix.android.model.AccountStatus;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetStatusRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.controls.button.LzNavigationButton;
import com.mivenix.android.ui.fragments.BrowseTabbedFragment;
import com.mivenix.android.ui.fragments.HomeFragment;
import com.mivenix.android.ui.fragments.LibraryFragment;
import com.mivenix.android.ui.fragments.LzGramsFragment;
import com.mivenix.android.ui.fragments.MyAccountFragment;
import com.mivenix.android.ui.tutoshowcase.TutorialShowcase;
import com.mivenix.android.util.FabricUtil;

public class MainFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    static final String logTag = MainFragment.class.getSimpleName();
    public HomeFragment homeFragment;
    public MyAccountFragment myAccountFragment;
    LzGramsFragment lzGramsFragment;
    LibraryFragment libraryFragment;
    BrowseTabbedFragment browseTabbedFragment;
    MainFragmentTutorialDelegate tutorialDelegate;
    private PagerAdapter adapter;
    @BindView(R.id.view_pager)
    SwipeableViewPager viewPager;
    @BindView(R.id.tabs)
    public TabLayout tabs;
    /**
     * tabTitles, toolbarTitles and tabIcons are indexed by tab position (0 grams, 1 browse, 2
     * home, 3 library, 4 account) and must keep the same length and order. tabTitles.length is
     * also the page count.
     */
    String[] tabTitles;
    String[] toolbarTitles;
    int[] tabIcons;
    @BindView(R.id.image_view_lz_logo)
    public LzNavigationButton lzNavButton;
    private Unbinder unbinder;
    private final static int BROWSE_FRAGMENT_INDEX = 1;

    Handler handler = new Handler();
    // Polls the account status every two minutes while the user is logged in
    Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            makeCall();
            // Reposts itself, so every postDelayed of this runnable starts a separate chain.
            // stopPingingMyAccount removes all pending posts at once.
            handler.postDelayed(this, 2 * 60 * 1000);
        }
    };

    int unreadCount = 0;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action carries its command in the "broadcast_message" extra.
            String broadcast = intent.getStringExtra("broadcast_message");
            switch (broadcast) {
                case "login_success":
                    handleLoginSuccess();
                    break;

                case "logout_success":
                    handleLogoutSuccess();
                    break;

                case "show_rate_prompt":
                    showRateDialog();
                    FabricUtil.logPromptedToRate();
                    break;

                case "select_library":
                    TabLayout.Tab tabAt = tabs.getTabAt(3);
                    if (tabAt != null)
                        tabAt.select();
                    break;
            }
        }
    };

    void handleLoginSuccess() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((SearchMenuActivity) activity).setupNavigationDrawerLoggedIn();
        }
        myAccountFragment.onLoginSuccess();
        // Drops the cached home request so the home data is not served from the cache stored
        // before login.
        CachedUrlsManager.getInstance().removeCachedRequest(ApiHelper.GET_HOME_URL);
        homeFragment.updateUI();
        libraryFragment.updateViews();
        lzGramsFragment.updateViews();
        if (activity != null) {
            ((BaseActivity) activity).fetchLibrary(message -> {
                libraryFragment.onLoginSuccess();
                lzGramsFragment.onLoginSuccess();
                return false;
            });
        }
    }

    void handleLogoutSuccess() {
        // A count of 0 hides the library badge.
        updateLibraryCounter(0);
        stopPingingMyAccount();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((SearchMenuActivity) activity).setupNavigationDrawerLoggedOut();
        }
        if (myAccountFragment != null) {
            myAccountFragment.onLogoutSuccess();
        }
        if (lzGramsFragment != null) {
            lzGramsFragment.onLogoutSuccess();
        }
        if (libraryFragment != null) {
            libraryFragment.onLogoutSuccess();
        }
    }

    public void onDeviceRemoved() {
        // Home and browse are refreshed only when the parental controls check returns true. Logout
        // handling runs in every case.
        boolean isParentalControlsForbidden = myAccountFragment.checkParentalControlsEnabled();
        if (isParentalControlsForbidden) {
            if (homeFragment != null) {
                homeFragment.updateUI();
            }
            if (browseTabbedFragment != null) {
                browseTabbedFragment.updateUI();
            }
        }
        handleLogoutSuccess();
    }

    public MainFragment() {
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    void showRateDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.rate_our_app)
                    .content(R.string.rate_details)
                    .positiveText(R.string.rate)
                    .onPositive((dialog, which) -> {
                        // Both "rate" and "never ask" store the rated flag. "Later" stores
                        // nothing, so the prompt can come back.
                        saveAppRated();
                        launchMarket();
                    })
                    .negativeText(R.string.never_ask)
                    .onNegative((dialog, which) -> saveAppRated())
                    .neutralText(R.string.later)
                    .build()
                    .show();
        }
    }

    private void saveAppRated() {
        UserSharedPreferences.saveAppRated(getContext(), true);
    }

    private void launchMarket() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                activity.showToast(R.string.google_play_not_found);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabTitles = fillTabTitles();
        toolbarTitles = fillToolbarTitles();
        tabIcons = fillTabIcons();
    }

    private String[] fillToolbarTitles() {
        return new String[]{getString(R.string.my_lz_grams), getString(R.string.browse), getString(R.string.lingo_zing), getString(R.string.library), getString(R.string.my_account)};
    }

    private int[] fillTabIcons() {
        return new int[]{R.drawable.ic_play_circle_filled_black_24dp, R.drawable.ic_view_list_black_24dp, R.drawable.ic_cloud_off_white_24dp, R.drawable.ic_burst_mode_black_24dp, R.drawable.ic_account_circle_black_24dp};
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSharedPreferences.readIsLogged(getContext())) {
            startListeningForMessagesAndBalance();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (UserSharedPreferences.readIsLogged(getContext())) {
            stopPingingMyAccount();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        // Runs after the receiver is unregistered, so no broadcast is handled against cleared
        // bindings.
        unbinder.unbind();
    }

    private void stopPingingMyAccount() {
        handler.removeCallbacks(pingRunnable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupViewPager();
        setupTabLayout();

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.changeToolbarTitle(getString(R.string.lingo_zing));
            tutorialDelegate = new MainFragmentTutorialDelegate(activity, tabs);

            // The same receiver is registered for both actions. The single unregisterReceiver in
            // onDestroyView removes both registrations.
            LocalBroadcastManager
                    .getInstance(activity)
                    .registerReceiver(receiver, new IntentFilter("login_logout_event"));
            LocalBroadcastManager
                    .getInstance(activity)
                    .registerReceiver(receiver, new IntentFilter("show_rating_event"));
            tutorialDelegate.showHomeTabCoachMarks(true);
        }
        return view;
    }

    private void startListeningForMessagesAndBalance() {
        // A delay of 0 runs the first status call on the next loop pass. onResume starts polling
        // and onPause stops it, both only while logged in.
        handler.postDelayed(pingRunnable, 0);
    }

    private void makeCall() {
        // clone() gives a fresh call for each ping, because a Retrofit Call can be executed only
        // once.
        RetrofitManager.getInstance(getContext()).buildGetStatusCall(getContext(), new GetStatusRequest("")).clone()
                .enqueue(new CallbackErrorHandler<CallResultWrapper<AccountStatus>, AccountStatus>(getContext()) {
            @Override
            public void onSuccess(AccountStatus myAccount) {
                // unreadCount is stored even while the fragment is hidden. The badge is only
                // updated while the pager exists and the fragment is visible; otherwise
                // onTabSelected applies the stored count later.
                if (!MainFragment.this.isDetached()) {
                    MainFragment.this.unreadCount = myAccount.getLibrary().getUnreadEntitlements();
                    Log.d(logTag, "onSuccess: startListeningForMessages()");

                    if (viewPager != null && MainFragment.this.isVisible()) {
                        updateLibraryCounter(unreadCount);
                    }
                }
            }

            @Override
            public void onApiError(int statusCode) {
                //not used
            }

            @Override
            public void onServerError(int statusCode) {
                //not used
            }

            @Override
            public void onFailure(Throwable errorThrowable) {
                //not used
            }
        });
    }

    void updateLibraryCounter(int unreadCount) {
        TabLayout.Tab tabAt = tabs.getTabAt(3);
        View customTabView = tabAt != null ? tabAt.getCustomView() : null;
        if (customTabView != null) {
            TextView counterView = customTabView.findViewById(R.id.text_view_counter);
            updateCounterView(counterView, unreadCount);
        }
    }

    /**
     * Any count above zero is shown as its number. Zero or less hides the badge with INVISIBLE, so
     * the tab keeps its layout space.
     */
    void updateCounterView(TextView counterView, int unreadCount) {
        if (counterView != null) {
            if (unreadCount > 0) {
                counterView.setVisibility(View.VISIBLE);
                counterView.setText(String.valueOf(unreadCount));
            } else {
                counterView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private String[] fillTabTitles() {
        return new String[]{getString(R.string.my_lz_grams_short), getString(R.string.browse), getString(R.string.lingo_zing), getString(R.string.library), getString(R.string.my_account)};
    }

    private void setupTabLayout() {
        viewPager.addOnPageChangeListener(this);
        tabs.setupWithViewPager(viewPager);

        int tabCount = tabs.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.createTabView(i));
            } else {
                Log.d(logTag, "setupTabLayout: tab is null");
            }
        }

        // Position 2 is the home page and the starting tab.
        TabLayout.Tab homeTab = tabs.getTabAt(2);
        if (homeTab != null) {
            homeTab.select();
        }

        // Height 0 hides the underline; the tab animation shows the selection instead.
        tabs.setSelectedTabIndicatorHeight(0);
        // Added only after the home tab is selected above, so that initial selection does not run
        // onTabSelected. That handler needs tutorialDelegate, which onCreateView creates only
        // after setupTabLayout returns.
        tabs.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // The home tab has no visible icon or title, so there is nothing to animate back.
        if (tab.getPosition() != 2) {
            View customTabView = tab.getCustomView();
            if (customTabView != null) {
                TextView titleView = customTabView.findViewById(R.id.text_view_bottom_element);
                AppCompatImageView imageView = customTabView.findViewById(R.id.image_view_bottom_element);
                TextView counterView = customTabView.findViewById(R.id.text_view_counter);

                animateTabSelection(imageView, titleView, counterView, tab.getPosition(), false);
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customTabView = tab.getCustomView();
        if (customTabView != null) {
            int tabPosition = tab.getPosition();
            // Only the home tab enables lzNavButton. Every other tab disables it in
            // onSecondaryTabSelected.
            if (tabPosition == 2) {
                lzNavButton.enable();
            } else {
                onSecondaryTabSelected(tab, customTabView);
            }

            TextView counterView = customTabView.findViewById(R.id.text_view_counter);
            // The badge is hidden on whichever tab is selected. The library tab then shows the
            // stored count again if the user is logged in.
            counterView.setVisibility(View.INVISIBLE);
            if (tabPosition == 3) {
                if (UserSharedPreferences.readIsLogged(getContext())) {
                    updateLibraryCounter(unreadCount);
                }
            }

            // The delegate shows coach marks only if this tab is still the selected one.
            tutorialDelegate.showCoachMarksForTab(tabPosition, browseTabbedFragment);
        }
    }

    private void onSecondaryTabSelected(TabLayout.Tab tab, View customTabView) {
        lzNavButton.disable();
        TextView titleView = customTabView.findViewById(R.id.text_view_bottom_element);
        AppCompatImageView imageView = customTabView.findViewById(R.id.image_view_bottom_element);
        TextView counterView = customTabView.findViewById(R.id.text_view_counter);

        animateTabSelection(imageView, titleView, counterView, tab.getPosition(), true);
    }

    void onTabPositionSelected(int position) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.updateMenuItemsVisibility(position);
        }
        // Going back to home refreshes its content every time.
        if (position == 2 && homeFragment != null) {
            homeFragment.refresh();
        }
    }

    private void setupViewPager() {
        adapter = new PagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With five pages the limit is 4, so no page is destroyed while paging. The fragment
        // fields assigned in getItem and instantiateItem keep pointing at the pages in use.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        // Pages change only through the tabs, so every onPageSelected follows a tab selection.
        viewPager.setSwipingEnabled(false);
    }

    void animateTabSelection(AppCompatImageView imageView, TextView titleView, TextView counterView, int position, Boolean selected) {
        titleView.setText(tabTitles[position]);

        // Selected tabs get 6 dp of padding above and below the icon, unselected ones 16 dp,
        // converted to pixels.
        int margin = selected ? DeviceController.convertDpToPx(6) : DeviceController.convertDpToPx(16);
        // Sets fixed alpha values whatever interpolatedTime is, so the change shows on the first
        // frame and stays after the 5000 ms run, since it is set on the views. Selected: title
        // shown, counter hidden. Unselected: the reverse, with the counter only touched while
        // logged in.
        Animation animationAlpha = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (selected) {
                    titleView.setAlpha(1);
                    if (UserSharedPreferences.readIsLogged(getContext())) {
                        counterView.setAlpha(0);
                    }
                } else {
                    titleView.setAlpha(0);
                    if (UserSharedPreferences.readIsLogged(getContext())) {
                        counterView.setAlpha(1);
                    }
                }
            }
        };
        animationAlpha.setDuration(5000);
        titleView.startAnimation(animationAlpha);

        Animation animPadding = new PaddingAnimation(imageView, margin);
        animPadding.setInterpolator(getContext(), R.anim.interpolator_bottom_navigation);
        animPadding.setDuration(5000);
        imageView.startAnimation(animPadding);
    }

    public LibraryFragment getLibraryFragment() {
        return libraryFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        onTabPositionSelected(position);
        ((MainActivity) getActivity()).changeToolbarTitle(toolbarTitles[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void openDeepLink(String deepLinkUri) {
        // Any non-empty URI containing "browse" selects the browse tab and passes the whole URI to
        // browseTabbedFragment. All other URIs are ignored.
        if (!deepLinkUri.isEmpty() && deepLinkUri.contains("browse")) {
            tabs.getTabAt(BROWSE_FRAGMENT_INDEX).select();
            browseTabbedFragment.selectTab(deepLinkUri);
        }
    }

    public TutorialShowcase getTutorialShowcase() {
        return tutorialDelegate.tutorialShowcase;
    }

    public void showCoachMarksHelp() {
        tutorialDelegate.showCoachMarksHelp(libraryFragment, browseTabbedFragment);
    }

    /**
     * Applies the same padding on every frame and ignores interpolatedTime, so the interpolator
     * never changes the value. The icon takes the new padding on the first frame.
     */
    private static class PaddingAnimation extends Animation {
        private AppCompatImageView imageView;
        private int newMargin;

        PaddingAnimation(AppCompatImageView imageView, int newMargin) {
            this.imageView = imageView;
            this.newMargin = newMargin;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            imageView.setPadding(0, newMargin, 0, newMargin);
        }
    }

    /**
     * Maps page positions to fragments in the same order as the title arrays, and stores each
     * created page in its matching field.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    lzGramsFragment = LzGramsFragment.newInstance();
                    return lzGramsFragment;
                case 1:
                    Log.d(logTag, "getItem: browseTabbedFragment");
                    browseTabbedFragment = BrowseTabbedFragment.newInstance();
                    return browseTabbedFragment;
                case 2:
                    homeFragment = HomeFragment.newInstance();
                    return homeFragment;
                case 3:
                    libraryFragment = LibraryFragment.newInstance();
                    return libraryFragment;
                case 4:
                    myAccountFragment = MyAccountFragment.newInstance();
                    return myAccountFragment;
                // Not reached while getCount stays at five.
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    lzGramsFragment = (LzGramsFragment) item;
                    break;
                case 1:
                    browseTabbedFragment = (BrowseTabbedFragment) item;
                    break;
                case 2:
                    homeFragment = (HomeFragment) item;
                    break;
                case 3:
                    libraryFragment = (LibraryFragment) item;
                    break;
                case 4:
                    myAccountFragment = (MyAccountFragment) item;
                    break;
            }
            return item;
        }

        View createTabView(int tabPosition) {
            // The decor view is passed only so the inflated root gets layout params. attachToRoot
            // is false, so the tab view is not added to it.
            ViewGroup parentLayout = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, parentLayout, false);
            view.setPadding(0, 0, 0, 0);
            AppCompatImageView imageView = view.findViewById(R.id.image_view_bottom_element);
            TextView titleView = view.findViewById(R.id.text_view_bottom_element);

            if (tabPosition == 2) {
                // The home tab hides its icon and title but keeps their space.
                imageView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                imageView.setImageResource(tabIcons[tabPosition]);
            }

            TextView counterView = view.findViewById(R.id.text_view_counter);

            // Only the library tab shows a badge, and only while logged in. Every other tab starts
            // with it hidden.
            if (tabPosition == 3 && UserSharedPreferences.readIsLogged(getContext())) {
                updateCounterView(counterView, unreadCount);
            } else {
                counterView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
