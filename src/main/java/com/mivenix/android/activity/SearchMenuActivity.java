/*
 * Abstract base activity that adds a search action view and a drawer that opens from the end side
 * of the toolbar. Both onPrepareOptionsMenu and onFetchConfigReady call setupViews, which does
 * nothing until both the menu and the config exist. The later of the two calls does the setup, and
 * every later menu preparation runs it again. The drawer content depends on the stored auth token.
 * With no token, the drawer shows sign-in and create-account buttons. With a token, it shows user
 * details and a parental-controls switch driven by a ParentalControlsDelegate, which a local
 * broadcast receiver can also check or uncheck. Subclasses can override the onHelpClicked and
 * onSearchClicked hooks.
 */
package com.mivenix.android.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.profile.ProfileActivity;
import com.mivenix.android.activity.register.RegisterUserDataActivity;
import com.mivenix.android.activity.support.NewMessageActivity;
import com.mivenix.android.delegate.parental_controls.ParentalControlsDelegate;
import com.mivenix.android.delegate.parental_controls.ParentalControlsView;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetOnlineAccountUrlRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.SearchSuggestionsAdapter;
import com.mivenix.android.ui.controls.SwitchCompatAnimated;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.global_menu.EndDrawerToggle;
import com.mivenix.android.ui.login.LoginActivity;
import com.mivenix.android.util.espresso.EspressoIdlingResource;

public abstract class SearchMenuActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, ParentalControlsView {

    /**
     * These three are assigned in setupViews and setupSearchView, so they stay null until both the
     * menu and the config are ready.
     */
    MenuItem searchMenuItem;
    SearchView searchView;
    AutoCompleteTextView searchEditText;
    private EndDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private MenuItem navigationDrawerMenuItem;
    private Menu menu;
    private View headerView;
    /**
     * Created anew each time the logged-in drawer is built, and left null while the drawer is in
     * its logged-out form.
     */
    ParentalControlsDelegate parentalControlsDelegate;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (parentalControlsDelegate == null) {
                return;
            }
            // Only these two message values change the switch; any other value of the extra is
            // ignored.
            switch (intent.getStringExtra("broadcast_message")) {
                case "check_parental_controls_switch":
                    // Uses the delegate created in setupNavigationDrawerLoggedIn; it is null while
                    // logged out.
                    parentalControlsDelegate.setSwitchChecked(true);
                    break;
                case "uncheck_parental_controls_switch":
                    parentalControlsDelegate.setSwitchChecked(false);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // On returning to this activity, an expanded search field is collapsed back to its icon;
        // before the first setupViews there is no item to collapse.
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    protected void onFetchConfigReady() {
        // This is one of the two triggers for setupViews; the guard there decides whether anything
        // happens.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in setupViews and finally unregistered here.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void setupViews() {
        // If the menu arrives before the config, the onPrepareOptionsMenu call returns here and
        // the onFetchConfigReady call does the work later, and the reverse order works the same
        // way.
        if (menu == null || config == null) {
            return;
        }

        searchMenuItem = menu.findItem(R.id.search);
        navigationDrawerMenuItem = menu.findItem(R.id.global_menu);
        // setupViews can run on every menu preparation, so the receiver is unregistered first to
        // keep exactly one registration and avoid handling each broadcast twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("parental_controls_changed"));

        // The search item's action view is cast to the support SearchView, which the menu resource
        // must declare for this item.
        searchView = (SearchView) searchMenuItem.getActionView();
        setupSearchView();
        setupNavigationDrawer();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the end-side drawer if it is open, and only otherwise does the default
        // back action.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.END))
            drawer.closeDrawer(GravityCompat.END);
        else
            super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_showcase_search_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The newest menu is kept, and the whole setup then re-runs, rebuilding the drawer toggle,
        // header and drawer menu each time.
        this.menu = menu;
        setupViews();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every handled item closes the drawer except parental controls, which leaves the drawer
        // open while its switch is toggled.
        boolean shouldCloseDrawer = true;
        switch (item.getItemId()) {
            case R.id.nav_help:
                onHelpClicked();
                break;
            case R.id.nav_manage_account:
                onManageAccountClicked();
                break;
            case R.id.nav_change_languages:
                navigateToLanguagesScreen();
                break;
            case R.id.nav_contact_support:
                startActivity(new Intent(this, NewMessageActivity.class));
                break;
            case R.id.nav_parental_controls:
                shouldCloseDrawer = false;
                // The delegate is set only by setupNavigationDrawerLoggedIn, which also inflates
                // the logged-in drawer menu.
                parentalControlsDelegate.toggleSwitch(this);
                break;
        }
        if (shouldCloseDrawer) {
            drawer.closeDrawer(GravityCompat.END);
        }
        return true;
    }

    private void onManageAccountClicked() {

        // The account URL is fetched asynchronously. On success it opens in a browser, and an API
        // error, a server error or a network failure all show the same server-error toast.
        RetrofitManager.getInstance(this)
                .buildGetOnlineAccountUrl(this, new GetOnlineAccountUrlRequest())
                .enqueue(new CallbackErrorHandler<CallResultWrapper<String>, String>(this) {

                    @Override
                    public void onSuccess(String result) {
                        openBrowser(result);
                    }

                    @Override
                    public void onApiError(int response) {
                        showToast(R.string.server_error);
                    }

                    @Override
                    public void onServerError(int code) {
                        showToast(R.string.server_error);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showToast(R.string.server_error);
                    }
                });
    }

    private void openBrowser(String url) {
        // The URL is opened with ACTION_VIEW, so whichever installed app handles the parsed URI is
        // started.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    protected void onHelpClicked() {
        // Override in child class
    }

    private void navigateToLanguagesScreen() {
        // ProfileActivity receives the extra "change_languages" set to true.
        startActivity(new Intent(this, ProfileActivity.class)
                .putExtra("change_languages", true));
    }

    private void setupNavigationDrawer() {

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar inherited from the base activity, and is
        // registered to hear the drawer's open and close events.
        toggle = new EndDrawerToggle(drawer, toolbar);
        drawer.addDrawerListener(toggle);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        String authToken = UserSharedPreferences.readAuthToken(getApplicationContext());
        // An empty stored token means no user is signed in. For example, "" builds the logged-out
        // drawer and any non-empty token builds the logged-in one.
        if (authToken.isEmpty()) {
            setupNavigationDrawerLoggedOut();
        } else {
            setupNavigationDrawerLoggedIn();
        }

        // Tapping the toolbar's global menu item runs the toggle. Returning false leaves the click
        // unconsumed, so normal options-item handling still follows.
        navigationDrawerMenuItem.setOnMenuItemClickListener(menuItem -> {
            toggle.onClicked();
            return false;
        });
    }

    public void setupNavigationDrawerLoggedOut() {
        // Removes the header added by the previous setup run, so repeated setups don't stack
        // headers; getHeaderView(0) then returns the header just inflated.
        navigationView.removeHeaderView(headerView);
        navigationView.inflateHeaderView(R.layout.nav_header_logged_off);
        headerView = navigationView.getHeaderView(0);
        // The old drawer items are cleared before the logged-off menu is inflated; otherwise both
        // item sets would show.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.menu_navigation_logged_off);

        ColoredButton signInButton =  headerView.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(view -> onSignInButtonClicked());

        ColoredButton createAccountButton =  headerView.findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(view -> onCreateAccountButtonClicked());
    }

    private void onCreateAccountButtonClicked() {
        startActivity(new Intent(this, RegisterUserDataActivity.class));
        // Both header buttons start their screen and close the drawer behind it.
        drawer.closeDrawer(GravityCompat.END);
    }

    private void onSignInButtonClicked() {
        startActivity(new Intent(this, LoginActivity.class));
        drawer.closeDrawer(GravityCompat.END);
    }

    public void setupNavigationDrawerLoggedIn() {
        navigationView.removeHeaderView(headerView);
        navigationView.inflateHeaderView(R.layout.nav_header_logged_in);
        headerView = navigationView.getHeaderView(0);
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.menu_navigation_logged_in);

        // The parental-controls item's action view is the switch. It is made non-clickable and
        // non-focusable so that taps reach the menu item, and onNavigationItemSelected then
        // toggles it through the delegate.
        SwitchCompatAnimated parentalControlsSwitch =
                (SwitchCompatAnimated) navigationView.getMenu().findItem(R.id.nav_parental_controls).getActionView();

        parentalControlsSwitch.setClickable(false);
        parentalControlsSwitch.setFocusable(false);

        // A new delegate replaces any earlier one, and the broadcast receiver always reaches the
        // latest.
        parentalControlsDelegate = new ParentalControlsDelegate(this, parentalControlsSwitch);

        fillUserInformation();
    }

    private void fillUserInformation() {

        TextView userNameTextView = navigationView.findViewById(R.id.username_text_view);
        // The stored user name is shown with an @ prefix; for example, "user1" is displayed as
        // "@user1".
        userNameTextView.setText(String.format("@%s", UserSharedPreferences.readUserName(this)));

        TextView primaryLanguageTextView = navigationView.findViewById(R.id.primary_language_text_view);
        primaryLanguageTextView.setText(resolveLangByCode(UserSharedPreferences.readNativeLanguageCode(this)));

        TextView learningLanguageTextView = navigationView.findViewById(R.id.learning_language_text_view);
        learningLanguageTextView.setText(resolveLangByCode(UserSharedPreferences.readLearningLanguageCode(this)));
    }

    @Override
    public void onParentalControlsCheckedChange(boolean isChecked) {

        // The result is inverted: turning parental controls on (isChecked true) disables changing
        // languages and managing the account, and turning them off enables both again.
        boolean enabled = !isChecked;

        navigationView.getMenu().findItem(R.id.nav_change_languages).setEnabled(enabled);
        navigationView.getMenu().findItem(R.id.nav_manage_account).setEnabled(enabled);
    }

    public void toggleMenuButtonVisibility(boolean visible) {
        // These visibility helpers check for null because the items and the navigation view exist
        // only after setupViews has run.
        if (navigationDrawerMenuItem != null) navigationDrawerMenuItem.setVisible(visible);
    }

    public void toggleSearchIconVisibility(boolean visible) {
        if (searchMenuItem != null) searchMenuItem.setVisible(visible);
    }

    public void toggleHelpIconVisibility(boolean visible) {
        if (navigationView != null) {
            // The help item is looked up in whichever drawer menu, logged-in or logged-off, is
            // currently inflated.
            navigationView.getMenu().findItem(R.id.nav_help).setVisible(visible);
        }
    }

    @Override
    public LocalBroadcastManager getLocalBroadcastManager() {
        // Returns the single process-wide manager that setupViews also uses to register the
        // receiver, so broadcasts sent through it reach this activity.
        return LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public boolean checkParentalControlsEnabled() {
        // The setting is stored as text. Boolean.parseBoolean returns true only for "true" in any
        // letter case, and false for anything else, including null.
        return Boolean.parseBoolean(UserSharedPreferences.readParentalControlsEnabled(this));
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The searchable info points at SearchResultsActivity, so a submitted query starts that
        // activity with an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getApplicationContext(), SearchResultsActivity.class)));
        // The largest int width removes the SearchView's width cap, so the expanded field can fill
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchEditText = searchView.findViewById(R.id.search_src_text);
        // Runs each time the search view is set up, and signals the Espresso idling resource that
        // the search field is ready.
        EspressoIdlingResource.decrement();
        // A threshold of 1 makes suggestions appear after the first typed character.
        searchEditText.setThreshold(1);

        // The suggestion dropdown is anchored to this view, and after each of its layout changes
        // the dropdown is widened to the full screen width in pixels.
        View searchBar = searchView.findViewById(searchEditText.getDropDownAnchor());
        if (searchBar != null) {
            searchBar.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
                searchBar.getLocationOnScreen(new int[2]);
                DisplayMetrics displayMetrics = DeviceController.getDisplayMetrics(SearchMenuActivity.this);
                int width = displayMetrics.widthPixels;
                searchEditText.setDropDownWidth(width);
            });
        }

        // The base suggestion click runs first, and its result is returned unchanged; only after
        // it has run is the search item collapsed and the keyboard focus dropped.
        SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(getApplicationContext(), this) {
            @Override
            public boolean onSuggestionClick(int position) {
                boolean onSuggestionClick = super.onSuggestionClick(position);
                searchMenuItem.collapseActionView();
                searchView.clearFocus();
                return onSuggestionClick;
            }
        };

        // The same adapter object supplies the suggestions and also receives the suggestion select
        // and click events.
        searchView.setSuggestionsAdapter(adapter);
        searchView.setOnSuggestionListener(adapter);
        searchView.setOnSearchClickListener(view -> onSearchClicked());
    }

    protected void onSearchClicked() {
        // Override in child class
    }

    /**
     * May return null until setupViews has run.
     */
    protected MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }
}
