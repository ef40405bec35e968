package com.mivenix.android.ui.fragments.main;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.mivenix.android.R;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.fragments.BrowseTabbedFragment;
import com.mivenix.android.ui.fragments.LibraryFragment;
import com.mivenix.android.ui.tutoshowcase.TutorialShowcase;
import com.mivenix.android.ui.tutoshowcase.shapes.BitmapShape;

public class MainFragmentTutorialDelegate {
    private static final String TAG = MainFragmentTutorialDelegate.class.getSimpleName();

    Activity activity;
    TabLayout tabLayout;
    @Nullable
    TutorialShowcase tutorialShowcase;

    public MainFragmentTutorialDelegate(Activity activity, TabLayout tabLayout) {
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    /**
     * Help always shows the marks for the selected tab, with once set to false. Tabs 0 and 4 have
     * none. The library list is scrolled to the top first.
     */
    public void showCoachMarksHelp(LibraryFragment libraryFragment, BrowseTabbedFragment browseTabbedFragment) {
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        switch (selectedTabPosition) {
            case 1:
                showBrowseCoachMarks(false, browseTabbedFragment);
                break;
            case 2:
                showHomeTabCoachMarks(false);
                break;
            case 3:
                libraryFragment.scrollToTop();
                showLibraryCoachMarks(false);
                break;
        }
    }

    /**
     * Runs only when tabPosition is still the selected tab.
     */
    void showCoachMarksForTab(int tabPosition, BrowseTabbedFragment browseTabbedFragment) {
        if (tabLayout != null && tabPosition == tabLayout.getSelectedTabPosition()) {
            switch (tabPosition) {
                case 1:
                    showBrowseCoachMarks(true, browseTabbedFragment);
                    break;
                case 2:
                    showHomeTabCoachMarks(true);
                    break;
                case 3:
                    showLibraryCoachMarks(true);
                    break;
            }
        }
    }

    void showBrowseCoachMarks(boolean once, BrowseTabbedFragment browseTabbedFragment) {
        // A new showcase is built only when none is showing, so coach marks never stack.
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(0);
            // Needs tab 0's custom view and the browse fragment's first category tab view. If
            // either is missing, nothing is shown.
            if (tabAt != null && tabAt.getCustomView() != null && browseTabbedFragment != null && browseTabbedFragment.getTabViewAtFirstPosition() != null) {
                tutorialShowcase = TutorialShowcase.from(activity);
                tutorialShowcase.on(browseTabbedFragment.getTabViewAtFirstPosition())
                        .addCoachMark(R.drawable.single_tap_64dp, activity.getString(R.string.tap_to_select_the_category), BitmapShape.CoachMarkPosition.BOTTOM)
                        .on(R.id.center_view)
                        .addCoachMark(R.drawable.swipe_left_64dp, activity.getString(R.string.pull_left_to_load_more_titles_in_list), BitmapShape.CoachMarkPosition.BOTTOM)
                        .onClickContentView(R.id.main_layout, new TutorialShowCaseOnClickListener())
                        .addDismissButton(activity.getString(R.string.got_it), View.GONE, view -> {
                        });

                if (once) {
                    // The key is TAG plus the method name, so each coach mark set has its own key.
                    tutorialShowcase.showOnce(TAG + "showBrowseCoachMarks");
                } else {
                    tutorialShowcase.show();
                }
            }
        }
    }

    void showLibraryCoachMarks(boolean once) {
        // Library coach marks are shown only to logged-in users.
        if (UserSharedPreferences.readIsLogged(activity)) {
            if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
                tutorialShowcase = TutorialShowcase.from(activity);
                tutorialShowcase.setContentView(R.layout.coach_mark_library_tab)
                        .addDismissButton(activity.getString(R.string.got_it), View.INVISIBLE, view -> {
                        }).onClickContentView(R.id.main_layout, new TutorialShowCaseOnClickListener());

                if (once) {
                    tutorialShowcase.showOnce(TAG + "showLibraryCoachMarks");
                } else {
                    tutorialShowcase.show();
                }
            }
        }
    }

    void showHomeTabCoachMarks(boolean once) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            // The first home step points at the library tab (position 3). Its "next" button leads
            // to the home tab step.
            final TabLayout.Tab tab = tabLayout.getTabAt(3);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    tutorialShowcase = TutorialShowcase.from(activity);
                    tutorialShowcase.setContentView(R.layout.coach_mark_home_tab)
                            .on(customView)
                            .addCoachMark(R.drawable.single_tap_flipped_vertically_64dp, activity.getString(R.string.tap_to_open_your_book_library), BitmapShape.CoachMarkPosition.TOP)
                            .onClickContentView(R.id.main_layout, new TutorialShowCaseOnClickListener())
                            .addDismissButton(activity.getString(R.string.next), View.GONE, view -> {
                                // Cleared before the next step so that the guard in
                                // showHomeTab2CoachMarks lets it build a new showcase while this
                                // one is still closing.
                                tutorialShowcase = null;
                                // The same once flag carries over, so requesting help shows both
                                // steps again.
                                showHomeTab2CoachMarks(once);
                            });

                    if (once) {
                        tutorialShowcase.showOnce(TAG + "showHomeTabCoachMarks");
                    } else {
                        tutorialShowcase.show();
                    }
                }
            }
        }
    }

    private void showHomeTab2CoachMarks(boolean once) {
        if (tutorialShowcase == null || !tutorialShowcase.isVisible()) {
            final TabLayout.Tab tab = tabLayout.getTabAt(2);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    tutorialShowcase = TutorialShowcase.from(activity);
                    tutorialShowcase.setContentView(R.layout.coach_mark_home_tab2)
                            .on(customView)
                            .addCoachMark(R.drawable.single_tap_flipped_vertically_64dp, activity.getString(R.string.tap_zing_to_go_back_to_home_screen), BitmapShape.CoachMarkPosition.TOP)
                            .onClickContentView(R.id.main_layout, new TutorialShowCaseOnClickListener())
                            .addDismissButton(activity.getString(R.string.got_it), View.GONE, view -> {
                            });

                    if (once) {
                        tutorialShowcase.showOnce(TAG + "showHomeTab2CoachMarks");
                    } else {
                        tutorialShowcase.show();
                    }
                }
            }
        }
    }

    /**
     * A click listener that does nothing, shared by every content view.
     */
    private static class TutorialShowCaseOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
