/*
 * Runs a nine-page onboarding pager with a row of dot indicators and a skip/done button. onCreate
 * builds the dots, fills the per-page drawable and colour arrays and the language-specific image
 * TypedArray, then attaches the adapter, which reads those arrays. The adapter reports one extra,
 * empty page; selecting it, or pressing the button, marks the walkthrough as seen and opens
 * MainActivity. The TypedArray is held for the activity's lifetime and recycled in onDestroy.
 */
package com.mivenix.android.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.fragments.WalkthroughReusableFragment;

public class WalkthroughActivity extends AppCompatActivity {
    /**
     * Count of content pages, dots and entries in each array below; the adapter adds one more page
     * beyond these.
     */
    private static final int NUM_ITEMS = 9;

    @BindView(R.id.view_pager)
    SwipeableViewPager viewPager;
    @BindView(R.id.dots_layout)
    LinearLayout dotsLayout;
    @BindView(R.id.skip_done_button)
    View skipDoneButton;

    private PagerAdapter adapter;
    /**
     * Per-page colours for tinting the dots background, indexed by page position.
     */
    int[] colorResIds;
    /**
     * Per-page background drawables passed to each fragment.
     */
    int[] imageResIds;
    /**
     * Language-specific page images, read by position in getItem and recycled in onDestroy.
     */
    TypedArray typedImages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walkthrough);
        ButterKnife.bind(this);

        // The dots must exist before updateDots runs, and the arrays must be filled before the
        // adapter below can build pages.
        buildCircles();
        fillData();

        adapter = new PagerAdapter(getSupportFragmentManager());
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the TypedArray obtained in fillData.
        typedImages.recycle();
    }

    @OnClick(R.id.skip_done_button)
    public void onClick() {
        completeWalkthrough();
    }

    /**
     * Saving the flag makes TermsConditionsActivity go straight to MainActivity next time, and
     * finish keeps the walkthrough out of the back stack.
     */
    void completeWalkthrough() {
        UserSharedPreferences.saveWalkThroughSeen(this);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    private void fillData() {
        imageResIds = new int[] {
                R.drawable.onboarding_background_red,
                R.drawable.onboarding_background_blue,
                R.drawable.onboarding_background_yellow,
                R.drawable.onboarding_background_purple,
                R.drawable.onboarding_background_blue,
                R.drawable.onboarding_background_green,
                R.drawable.onboarding_background_yellow,
                R.drawable.onboarding_background_blue,
                R.drawable.onboarding_background_red
        };
        colorResIds = new int[] {
                R.color.onboarding_background_light,
                R.color.onboarding_background_blue,
                R.color.onboarding_background_yellow,
                R.color.onboarding_background_purple,
                R.color.onboarding_background_blue,
                R.color.onboarding_background_green,
                R.color.onboarding_background_yellow,
                R.color.onboarding_background_blue,
                R.color.onboarding_background_light
        };

        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(this);
        // These four codes, matched case-sensitively, choose a language image array; any other
        // code uses the English array.
        switch (nativeLanguageCode) {
            case "EN":
                typedImages = getResources().obtainTypedArray(R.array.en_images);
                break;
            case "ES":
                typedImages = getResources().obtainTypedArray(R.array.es_images);
                break;
            case "FR":
                typedImages = getResources().obtainTypedArray(R.array.fr_images);
                break;
            case "PT":
                typedImages = getResources().obtainTypedArray(R.array.pt_images);
                break;
            default:
                typedImages = getResources().obtainTypedArray(R.array.en_images);
                break;
        }
    }

    private void setupPager() {
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Position 9 is the extra empty page, so swiping past the last content page ends
                // the walkthrough.
                if (position == NUM_ITEMS) {
                    completeWalkthrough();
                } else {
                    updateDots(position);

                    Drawable background = ContextCompat.getDrawable(WalkthroughActivity.this, R.drawable.bg_dots_layout);
                    // SRC_IN keeps the drawable's shape and replaces its colour; page 3, for
                    // example, tints it with colorResIds[3], the purple colour.
                    background.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(WalkthroughActivity.this,
                            colorResIds[position]), PorterDuff.Mode.SRC_IN));
                    dotsLayout.setBackground(background);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The button is disabled while the user drags and enabled again once the pager is
                // idle; settling leaves it as it is.
                if (state == SwipeableViewPager.SCROLL_STATE_DRAGGING) {
                    skipDoneButton.setEnabled(false);
                } else if (state == SwipeableViewPager.SCROLL_STATE_IDLE) {
                    skipDoneButton.setEnabled(true);
                }
            }
        });
    }

    void updateDots(int selectedIndex) {
        // Only a content page has a dot; the loop then gives the selected dot one image and the
        // other eight the bordered one.
        if (selectedIndex < NUM_ITEMS) {
            for (int i = 0; i < NUM_ITEMS; i++) {
                // The cast depends on buildCircles having added NUM_ITEMS AppCompatImageView
                // children before anything else is added.
                AppCompatImageView imageView = (AppCompatImageView)dotsLayout.getChildAt(i);
                if (i != selectedIndex) {
                    imageView.setImageResource(R.drawable.white_dot_border);
                } else {
                    imageView.setImageResource(R.drawable.selected_dot);
                }
            }
        }
    }

    private void buildCircles() {
        float scale = getResources().getDisplayMetrics().density;

        // Converts dp to pixels with rounding: 4 dp on tablets, 2 dp otherwise; at density 2.0
        // that is (int) 8.5 = 8 px or (int) 4.5 = 4 px.
        int horizontalPadding = DeviceController.isTablet(this) ? (int) (4 * scale + 0.5f) : (int) (2 * scale + 0.5f);

        for (int i = 0; i < NUM_ITEMS; i++) {
            AppCompatImageView circle = new AppCompatImageView(this);
            circle.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            dotsLayout.addView(circle);
        }

        // The first page is selected without a page-change event, so its dot is highlighted here.
        updateDots(0);
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The extra page gives onPageSelected a position equal to NUM_ITEMS to react to.
            return NUM_ITEMS + 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == NUM_ITEMS) {
                return WalkthroughReusableFragment.newInstance();
            } else {
                // Falls back to the placeholder drawable when the typed array has no resource at
                // this position.
                return WalkthroughReusableFragment.newInstance(imageResIds[position],
                        typedImages.getResourceId(position, R.drawable.placeholder));
            }
        }
    }
}
