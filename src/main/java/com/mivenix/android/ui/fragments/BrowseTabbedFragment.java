/*
 * Hosts a tab strip and a pager with swiping turned off, with one BrowseFragment per browse
 * section taken from the activity's config. Sections are read when the view is created. They are
 * read again, and the pager rebuilt, when a local "parental_controls_changed" broadcast carries
 * the message "fetch_browse". The receiver is registered in onCreateView and unregistered in
 * onDestroyView. selectTab maps a section key to its tab index.
 */
package com.mivenix.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.model.BrowseSection;
import com.mivenix.android.ui.controls.SwipeableViewPager;

import java.util.List;

public class BrowseTabbedFragment extends Fragment {

    private static final String TAG = BrowseTabbedFragment.class.getSimpleName();

    private Unbinder unbinder;

    @BindView(R.id.tabs) TabLayout tabs;
    @BindView(R.id.view_pager_simple)
    SwipeableViewPager viewPager;

    List<BrowseSection> browseSections;

    public static BrowseTabbedFragment newInstance() {
        return new BrowseTabbedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_tabbed_browse, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // TabLayout is linked to the pager before any adapter is set. Its tabs come from the
        // adapter's page titles once setupViewPager installs one.
        tabs.setupWithViewPager(viewPager);
        // Sections must be loaded before setupViewPager, because the adapter's count is read from
        // browseSections.
        fetchBrowseSections();
        setupViewPager();

        FragmentActivity activity = getActivity();
        // The receiver is registered only when an activity is attached.
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter("parental_controls_changed");
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
        }

        return rootView;
    }

    private void fetchBrowseSections() {
        // Any failure, such as a host activity that is not a BaseActivityPresenter, leaves
        // browseSections unchanged. When it is null, the pager shows zero pages.
        try {
            browseSections = ((BaseActivityPresenter)getActivity()).getConfig().getBrowseSections();
        } catch (Exception e) {
            // Sections stay unset when the config can't be read.
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        unbinder.unbind();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("broadcast_message");

            // Only the "fetch_browse" message triggers a rebuild. Other messages sent with this
            // action are ignored.
            if (message.equals("fetch_browse")) {
                updateUI();
            }
        }
    };

    private void setupViewPager() {
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every section page alive. For example, four
        // sections keep all four BrowseFragments and their lists loaded.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setSwipingEnabled(false);
    }

    public View getTabViewAtFirstPosition() {
        // Reaches into TabLayout's own view tree: its child 0, cast to ViewGroup, and then that
        // group's child at index 1. The result is null when that group has fewer than two
        // children.
        ViewGroup tabViewGroup = (ViewGroup) tabs.getChildAt(0);
        return tabViewGroup.getChildAt(1);
    }

    public void updateUI() {
        // Clearing the sections and detaching the adapter before refetching means a failed fetch
        // leaves zero pages rather than the old ones.
        browseSections = null;
        viewPager.setAdapter(null);
        fetchBrowseSections();
        setupViewPager();
    }

    public void selectTab(String key) {
        // A linear search by key. An unknown key leaves the selection unchanged. This needs
        // browseSections to be set.
        for (int i = 0; i < browseSections.size(); i++) {
            BrowseSection section = browseSections.get(i);
            if (section.getKey().equals(key)) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                if (tab != null) {
                    tab.select();
                }
                return;
            }
        }
    }

    /**
     * Reads browseSections on every call rather than copying it, so after updateUI the counts and
     * titles follow the newly loaded list.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            if (browseSections == null) {
                return 0;
            } else {
                return browseSections.size();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new BrowseFragment that carries only the section key.
            return BrowseFragment.newInstance(browseSections.get(position).getKey());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return  browseSections.get(position).getDisplayName();
        }
    }
}
