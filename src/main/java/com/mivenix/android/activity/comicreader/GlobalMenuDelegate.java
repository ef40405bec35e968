/*
 * Runs the reader's end-side navigation drawer: two switch rows for slow and dual-language
 * playback, a help row, and a header with the user's name and languages. onPrepareOptionsMenu is
 * the entry point; it wires the toolbar's global menu item to the drawer toggle and builds the
 * drawer the first time it sees a given NavigationView. Switch changes are saved to
 * UserSharedPreferences and passed on to the view pager's velocity type or to
 * isDualLangLzPlayEnabled, and on setup the saved values are read back into the switches.
 */
package com.mivenix.android.activity.comicreader;

import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.comicreader.saved_instance_state.SaveInstanceStateManager;
import com.mivenix.android.storage.AudioHelper;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.SwitchCompatAnimated;
import com.mivenix.android.ui.global_menu.EndDrawerToggle;

public class GlobalMenuDelegate implements NavigationView.OnNavigationItemSelectedListener {

    private BaseActivity baseActivity;
    private SwitchCompatAnimated dualLanguageSwitch;
    private SwitchCompatAnimated slowSpeedSwitch;
    /**
     * Mirrors the saved dual-language preference; set on restore and on each change.
     */
    public boolean isDualLangLzPlayEnabled;
    private ComicViewPager viewPager;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private EndDrawerToggle toggle;
    private CoachMarksScreen coachMarksScreen;

    public GlobalMenuDelegate(BaseActivity baseActivity, CoachMarksScreen coachMarksScreen) {
        this.baseActivity = baseActivity;
        this.coachMarksScreen = coachMarksScreen;
    }

    /**
     * Needs viewPager and both switches, so it can only run at the end of setupSideNavigation.
     */
    private void restoreGlobalMenuOptions() {
        boolean slowSpeedEnabled = UserSharedPreferences.readSlowLzPlayEnabled(baseActivity);
        isDualLangLzPlayEnabled = UserSharedPreferences.readDualLanguageLzPlayEnabled(baseActivity);
        viewPager.setVelocityType(slowSpeedEnabled);
        slowSpeedSwitch.setChecked(slowSpeedEnabled);
        dualLanguageSwitch.setChecked(isDualLangLzPlayEnabled);
    }

    /**
     * Switch rows leave the drawer open; the help row and any other item close it. Returning false
     * keeps the tapped item from being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        boolean shouldCloseDrawer = true;
        switch (item.getItemId()) {
            case R.id.nav_slow_lz_play:
                // The switch is flipped here because setupSideNavigation makes it non-clickable,
                // so tapping the row is the only way to change it.
                slowSpeedSwitch.toggleAnimated();
                onSlowLzPlayClicked(!slowSpeedSwitch.isChecked());
                shouldCloseDrawer = false;
                break;
            case R.id.nav_dual_language_lz_play:
                dualLanguageSwitch.toggleAnimated();
                onDualLanguagePlayClicked(!dualLanguageSwitch.isChecked());
                shouldCloseDrawer = false;
                break;
            case R.id.nav_help:
                coachMarksScreen.onHelpClicked();
                break;
        }

        if (shouldCloseDrawer) {
            drawer.closeDrawer(GravityCompat.END);
        }

        return false;
    }

    private void onDualLanguagePlayClicked(boolean isChecked) {
        UserSharedPreferences.saveDualLanguageLzPlayEnabled(baseActivity, isChecked);
        isDualLangLzPlayEnabled = isChecked;
    }

    private void onSlowLzPlayClicked(boolean isChecked) {
        UserSharedPreferences.saveSlowLzPlayEnabled(baseActivity, isChecked);

        if (isChecked) {
            viewPager.setVelocityType(AudioHelper.VelocityType.SLOW);
        } else {
            viewPager.setVelocityType(AudioHelper.VelocityType.NORMAL);
        }
    }

    /**
     * Each call rebinds the pager and the menu item listener, but builds the drawer only when the
     * NavigationView instance differs from the stored one, as after the views are recreated, so
     * repeated calls do not inflate the header and menu again. Returns true so the menu is shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu, Toolbar toolbar, SaveInstanceStateManager manager, ComicViewPager viewPager) {
        DrawerLayout drawer = (DrawerLayout) baseActivity.findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) baseActivity.findViewById(R.id.nav_view);
        this.viewPager = viewPager;
        MenuItem globalMenu = menu.findItem(R.id.global_menu);
        // toggle is read only on click, and by then the first call has already assigned it in
        // setupSideNavigation.
        globalMenu.setOnMenuItemClickListener(menuItem -> {
            toggle.onClicked();
            return false;
        });
        if (this.navigationView != navigationView) {
            setupSideNavigation(toolbar, drawer, navigationView);
        }
        coachMarksScreen.clearSystemShadows();
        return true;
    }

    private void setupCheckChangedListeners() {
        slowSpeedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSlowLzPlayClicked(isChecked));
        dualLanguageSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDualLanguagePlayClicked(isChecked));
    }

    private void setupSideNavigation(Toolbar toolbar, DrawerLayout drawer, NavigationView navigationView) {
        this.drawer = drawer;
        this.navigationView = navigationView;
        toggle = new EndDrawerToggle(drawer, toolbar);
        drawer.addDrawerListener(toggle);
        navigationView.inflateHeaderView(R.layout.nav_header_logged_in);
        navigationView.inflateMenu(R.menu.menu_comic_reader);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        slowSpeedSwitch = (SwitchCompatAnimated) menu.findItem(R.id.nav_slow_lz_play).getActionView();
        dualLanguageSwitch = (SwitchCompatAnimated) menu.findItem(R.id.nav_dual_language_lz_play).getActionView();
        setupCheckChangedListeners();
        fillUserInformation();

        // Not clickable or focusable, so taps land on the menu row and reach
        // onNavigationItemSelected instead of the switch.
        slowSpeedSwitch.setClickable(false);
        slowSpeedSwitch.setFocusable(false);

        dualLanguageSwitch.setClickable(false);
        dualLanguageSwitch.setFocusable(false);

        restoreGlobalMenuOptions();
    }

    /**
     * Returns without effect until the config exists and setupSideNavigation has stored
     * navigationView, whose inflated header holds the three text views.
     */
    public void fillUserInformation() {
        if (baseActivity.getConfig() == null || navigationView == null){
            return;
        }
        // The stored name gets an @ prefix; the activity turns the language codes into display
        // names.
        String username = "@"+UserSharedPreferences.readUserName(baseActivity);
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(baseActivity);
        String nativeLanguageName = baseActivity.resolveLangByCode(nativeLanguageCode);
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(baseActivity);
        String learningLanguageName = baseActivity.resolveLangByCode(learningLanguageCode);

        TextView usernameTextView = (TextView) navigationView.findViewById(R.id.username_text_view);
        TextView primaryLanguageTextView = (TextView) navigationView.findViewById(R.id.primary_language_text_view);
        TextView secondaryLanguageTextView = (TextView) navigationView.findViewById(R.id.learning_language_text_view);
        usernameTextView.setText(username);
        primaryLanguageTextView.setText(nativeLanguageName);
        secondaryLanguageTextView.setText(learningLanguageName);
    }


}
