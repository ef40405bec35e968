/*
 * Shows the user's profile as four tabs (info, password, languages, promo codes) over a pager with
 * swiping turned off. onCreate builds the tab titles, binds views and starts the config fetch;
 * when the config is ready it starts the purchase flow, and the tabs are built only after the
 * currency products load, in the loadCurrencyProducts override. An intent extra "change_languages"
 * set to true opens the languages tab directly.
 */
package com.mivenix.android.activity.profile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.ui.controls.SwipeableViewPager;

public class ProfileActivity extends BaseActivity {
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.container)
    SwipeableViewPager mainContent;

    private CharSequence[] titles;

    /**
     * Views binding and onCreate method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // This order fixes the tab indices, so index 2 in selectLanguagesTab depends on languages
        // staying third.
        titles = new CharSequence[]{
                getString(R.string.info),
                getString(R.string.password),
                getString(R.string.languages),
                getString(R.string.promo_codes)
        };
        ButterKnife.bind(this);
        fetchConfig(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.my_profile);
        }
    }

    /**
     * setup viewpager tabs
     */
    private void setupTabs() {
        SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager(), titles);
        // Same view as mainContent, since both come from R.id.container.
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        if (getIntent().hasExtra("change_languages")) {
            boolean change_languages = getIntent().getExtras().getBoolean("change_languages");
            if (change_languages) {
                selectLanguagesTab();
            }
        }
        mainContent.setOffscreenPageLimit(4);
        mainContent.setSwipingEnabled(false);
    }

    /**
     * Handles the fetch config ready event.
     */
    @Override
    public void onFetchConfigReady() {
        startPurchase();
    }

    /**
     * go to languages tabs
     */
    private void selectLanguagesTab() {
        // Reached only from setupTabs, after setupWithViewPager has built the tabs from the
        // adapter titles.
        TabLayout.Tab languages = tabs.getTabAt(2);
        languages.select();
    }

    @Override
    protected void loadCurrencyProducts() {
        super.loadCurrencyProducts();
        setupTabs();
    }
}
