/*
 * Hosts the app's main screen: it shows parental controls until first start is passed, and
 * MainFragment after that. onCreate binds views, loads config, creates the network delegate and
 * registers a local receiver for failed requests. For a logged-in user, fragment setup waits until
 * the library has been fetched. Links to a "/section/" path open at once when MainFragment exists;
 * otherwise the key is stored and opened after showMainFragment, once the browse tab resumes. The
 * activity also handles logout cleanup, recovery after reconnecting and toolbar state for each tab
 * position, and onDestroy undoes in turn what onCreate and the downloads set up.
 */
package com.mivenix.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.mivenix.android.IMMLeaks;
import com.mivenix.android.PermissionManager;
import com.mivenix.android.R;
import com.mivenix.android.delegate.NetworkDelegate;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.delegate.download.lzgram.LzGramDownloadDelegate;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.storage.database.DatabaseUtil;
import com.mivenix.android.ui.fragments.BrowseTabbedFragment;
import com.mivenix.android.ui.fragments.HomeFragment;
import com.mivenix.android.ui.fragments.main.MainFragment;
import com.mivenix.android.ui.fragments.parental_controls.ParentalControlsFragment;
import com.mivenix.android.util.espresso.EspressoIdlingResource;

import java.util.Locale;

public class MainActivity extends SearchMenuActivity implements NetworkDelegate.NetworkActivity {

    /**
     * When this extra is true, onNewIntent only reapplies the locale and skips device-removal and
     * deep-link handling.
     */
    public static final String UPDATE_LANGUAGE_EXTRA_KEY = "updateLanguage";

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Section key from a link that arrived before mainFragment existed; the empty string means
     * none is pending.
     */
    private String sectionKeyToOpen = "";

    /**
     * Listens for the local "request_failed" broadcast; only the message
     * "listen_for_network_changes" makes the network delegate start listening for connectivity. It
     * is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("broadcast_message");
            boolean requestFailed = message.equals("listen_for_network_changes");
            if (requestFailed)
                networkDelegate.listenForNetworkChanges();
        }
    };

    @BindView(R.id.appbar)
    public AppBarLayout appBarLayout;

    /**
     * Elevation used for every tab position except 1, which gets a flat app bar.
     */
    private static final float DEFAULT_APPBAR_ELEVATION = 4;

    /**
     * Null until showMainFragment runs; help, back, banner refresh and reconnect handling each
     * check it first.
     */
    public MainFragment mainFragment;
    public NetworkDelegate networkDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        IMMLeaks.fixFocusedViewLeak(getApplication());
        loadConfig();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.lingo_zing);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        networkDelegate = new NetworkDelegate(this, GcmNetworkManager.getInstance(this), LocalBroadcastManager.getInstance(this));
        EspressoIdlingResource.increment();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("request_failed"));
    }

    @Override
    protected void onDestroy() {
        // Cached URLs are cleared and downloads stopped before the network delegate is shut down
        // and the receiver removed, all before super.onDestroy.
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        stopDownloadTask();
        networkDelegate.onDestroy();
        networkDelegate.cancelAllTasks();
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onFetchConfigReady() {
        super.onFetchConfigReady();
        Log.d(TAG, "onFetchConfigReady: ");
        startPurchase();
    }

    @Override
    protected void loadCurrencyProducts() {
        super.loadCurrencyProducts();
        // A logged-in user gets fragments only after the library fetch calls back, and only if the
        // activity is not finishing; a guest gets them at once.
        if (UserSharedPreferences.readIsLogged(this)) {
            fetchLibrary(message -> {
                if (!isFinishing()) {
                    setupFragments();
                }
                return false;
            });
        } else {
            setupFragments();
        }
    }

    private void setupFragments() {
        // Until first start is passed, parental controls replace the content instead of the main
        // fragment.
        if (UserSharedPreferences.readFirstStartPassed(this))
            showMainFragment();
        else
            showParentalControlsFragment();
    }

    private void showParentalControlsFragment() {
        // commitAllowingStateLoss lets the replace go through even after state was saved, which
        // can happen because setupFragments also runs from an asynchronous library callback.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content, ParentalControlsFragment.newInstance()).commitAllowingStateLoss();
    }

    public void showMainFragment() {
        Log.d(TAG, "showMainFragment: ");
        // Each call builds a new MainFragment, replacing any earlier one in the content container.
        mainFragment = MainFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content, mainFragment).commitAllowingStateLoss();
        // A pending link is handed on and cleared, so it opens only once.
        if (!sectionKeyToOpen.isEmpty()){
            openDeepLinkWhenBrowseReady(sectionKeyToOpen);
            sectionKeyToOpen = "";
        }
    }

    /**
     * The browse tab is built only once the new main fragment's pager is laid out, so a stored
     * link is opened after that tab has resumed, posted to leave the pager's transaction first.
     */
    private void openDeepLinkWhenBrowseReady(final String sectionKey) {
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentResumed(FragmentManager fm, Fragment f) {
                        if (f instanceof BrowseTabbedFragment) {
                            // The callback removes itself on the first browse-tab resume, so later
                            // returns to that tab do not reopen the link.
                            fm.unregisterFragmentLifecycleCallbacks(this);
                            new Handler().post(() -> openDeepLinkMainFragment(sectionKey));
                        }
                    }
                }, false);
    }

    @Override
    protected void onHelpClicked() {
        hideKeyboard();
        // Coach marks can only be shown once mainFragment exists; otherwise the click just hides
        // the keyboard.
        if (mainFragment != null)
            mainFragment.showCoachMarksHelp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After registration the fragments are set up again, so the screen matches the new login
        // state.
        if (intent.hasExtra("comes_from_register")
                && intent.getExtras().getBoolean("comes_from_register")) {
            setupFragments();
        }
        if (intent.hasExtra(UPDATE_LANGUAGE_EXTRA_KEY) &&
                intent.getExtras().getBoolean(UPDATE_LANGUAGE_EXTRA_KEY)) {
            // The new language comes from the stored native language code.
            setLocale(UserSharedPreferences.readNativeLanguageCode(this));
        } else {
            if (intent.hasExtra("device_removed") &&
                    intent.getExtras().getBoolean("device_removed")) {
                mainFragment.homeFragment.enablePagerDotsRedraw();
                mainFragment.onDeviceRemoved();
                mainFragment.myAccountFragment.parentalControlSwitch.setChecked(false);
            }
            // Example: a link path "/section/abc" gives the key "abc". A link that arrives before
            // mainFragment exists is stored and opened later by showMainFragment.
            Uri data = intent.getData();
            if (data != null){
                String path = data.getPath();
                if (path.contains("/section/")){
                    String sectionKey = path.replace("/section/","");
                    if (mainFragment != null) {
                        openDeepLinkMainFragment(sectionKey);
                    }else{
                        sectionKeyToOpen = sectionKey;
                    }
                }
            }
        }
    }

    /**
     * The locale is applied to the app resources, then onConfigurationChanged is called by hand so
     * config is reloaded for the new language.
     */
    private void setLocale(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * Logout order: deauthorize the device, clear stored preferences and library pages, delete
     * user files, refresh home banners, then broadcast "logout_success" on the
     * "login_logout_event" action.
     */
    public void onLogoutSuccessSimple() {
        deauthorizeDevice();
        UserSharedPreferences.clearSharedPreferences(this);
        if (libraryPages != null)
            libraryPages.clear();
        IOUtils.deleteUserData(this);
        updateBanners();
        sendBroadcastLogoutSuccess();
    }

    private void updateBanners(){
        if (mainFragment != null){
            HomeFragment homeFragment = mainFragment.homeFragment;
            if (homeFragment != null){
                homeFragment.updateBanners();
            }
        }
    }

    private void sendBroadcastLogoutSuccess(){
        Intent intent = new Intent("login_logout_event").putExtra("broadcast_message", "logout_success");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Config is reloaded before the base class handles the new configuration.
        loadConfig();
        super.onConfigurationChanged(newConfig);
    }

    public void changeToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    private void openDeepLinkMainFragment(String sectionKey){
        // Expects mainFragment to be non-null; onNewIntent and openDeepLinkWhenBrowseReady only
        // call this after it has been created.
        mainFragment.openDeepLink(sectionKey);
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses a visible tutorial showcase; otherwise the task moves to the
        // background instead of finishing this activity.
        if (mainFragment == null || mainFragment.getTutorialShowcase() == null ||
                !mainFragment.getTutorialShowcase().isVisible())
            moveTaskToBack(true);
        else mainFragment.getTutorialShowcase().dismiss();
    }

    public void stopDownloadTask() {
        // Each download singleton is stopped only while it is downloading.
        ComicDownloadDelegate comicDownload = ComicDownloadDelegate.getInstance();
        if (comicDownload.isDownloading()) {
            comicDownload.onDestroy();
        }
        LzGramDownloadDelegate lzGramDownload = LzGramDownloadDelegate.getInstance();
        if (lzGramDownload.isDownloading()) {
            lzGramDownload.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage permission request is handled. When it is denied on API 23+, the user
        // is sent to a settings dialog if the system will no longer show a rationale, and asked
        // again otherwise.
        switch (requestCode) {
            case PermissionManager.PERMISSION_WRITE_EXTERNAL_STORAGE:
                if (!PermissionManager.checkPermissionResults(grantResults) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        PermissionManager.showPermissionSettingsDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    else
                        PermissionManager.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On reconnect, local data and purchases are synced first; config is reloaded only when the
     * home tab shows its no-internet layout, and the library is told only when its own no-internet
     * layout is visible.
     */
    @Override
    public void onNetworkConnected() {
        Log.d(TAG, "onNetworkConnected DatabaseUtil.syncLocalDatabase");
        DatabaseUtil.syncLocalDatabase(this);
        DatabaseUtil.syncPurchases(this, purchaseHelper);
        if (mainFragment == null)
            Log.d(TAG, "onNetworkConnected: mainFragment == null");
        else {
            if (mainFragment.homeFragment != null && mainFragment.homeFragment.noInternetLayout != null
                    && mainFragment.homeFragment.noInternetLayout.getVisibility() == View.VISIBLE) {
                loadConfig();
                Log.d(TAG, "onNetworkConnected: fetchConfig();");
            }
            if (mainFragment.getLibraryFragment() != null && mainFragment.getLibraryFragment().noInternetLayout != null
                    && mainFragment.getLibraryFragment().noInternetLayout.getVisibility() == View.VISIBLE) {
                mainFragment.getLibraryFragment().onNetworkConnected();
                Log.d(TAG, "onNetworkConnected: mainFragment.getLibraryFragment().onNetworkConnected();");
            }
        }
    }

    private void configureAppBarLayoutElevation(int position){
        // ViewCompat.setElevation is called only when the value actually changes, except for
        // position 1, which is always set to 0.
        if (position == 1)
            ViewCompat.setElevation(appBarLayout, 0);
        else
            if (ViewCompat.getElevation(appBarLayout) != DEFAULT_APPBAR_ELEVATION)
                ViewCompat.setElevation(appBarLayout, DEFAULT_APPBAR_ELEVATION);
    }

    /**
     * Example: at position 3 with no user logged in, the search icon shows, the menu button hides
     * and the help icon shows; position 4 hides search and menu, and position 0 always hides help.
     */
    @SuppressWarnings("ConstantConditions")
    public void updateMenuItemsVisibility(int position) {
        configureAppBarLayoutElevation(position);
        if (position == 4)
            toggleSearchIconVisibility(false);
        else
            toggleSearchIconVisibility(true);
        if (position == 4 || (userNotLogged() && (position == 3 || position == 0))){
            toggleMenuButtonVisibility(false);
        } else
            toggleMenuButtonVisibility(true);
        if (position == 0)
            toggleHelpIconVisibility(false);
        else
            toggleHelpIconVisibility(true);
    }

    private boolean userNotLogged() {
        return !UserSharedPreferences.readIsLogged(this);
    }
}
