/*
 * Banner pager that advances one page every 5000 ms through a self-reposting Runnable on a
 * Handler, and mirrors the selected page in a row of dot images inside a LinearLayout supplied by
 * the caller. setupBannerHeader has to run first: it stores the page count and dots layout, builds
 * the dots, installs the adapter and page listener, and starts the timer. Any page scroll restarts
 * the timer, and selection updates both the dots and the next page index. The host stops and
 * restarts scrolling through onPause, onResume and refresh, and detaching also stops it.
 */
package com.mivenix.android.ui.controls.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mivenix.android.R;
import com.mivenix.android.model.Banner;
import com.mivenix.android.ui.pager.BannersPagerAdapter;

import java.util.List;

public class GalleryViewPager extends ViewPager {

  private static final int PAGE_SWITCH_MILLISECONDS = 5000;
  int pageCount = 0;
  Handler autoScrollHandler;
  /**
   * Index of the page the next timer tick shows; onPageSelected keeps it one past the selected
   * page.
   */
  int currentPage;
  private LinearLayout dotsLayout;
  Runnable autoScrollRunnable;
  private boolean shouldDrawDots;
  private boolean shouldRedrawDots;
  private BannersPagerAdapter adapter;

  public GalleryViewPager(Context context) {
    super(context);
    init();
  }

  public GalleryViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    autoScrollHandler = new Handler();
    currentPage = 0;
    shouldDrawDots = true;
    autoScrollRunnable = new Runnable() {
      @Override public void run() {
        // Trace with 3 pages: ticks show pages 0, 1 and 2 while currentPage climbs to 3, then the
        // next tick finds it equal to pageCount and goes back to page 0.
        if (currentPage == pageCount) {
          currentPage = 0;
          setCurrentItem(currentPage);
        } else {
          setCurrentItem(currentPage++);
        }

        autoScrollHandler.postDelayed(this, PAGE_SWITCH_MILLISECONDS);
      }
    };
  }

  public void refresh() {
    setCurrentItem(0);
    // Removing before posting keeps a single pending tick, so the restart waits the full interval.
    autoScrollHandler.removeCallbacks(autoScrollRunnable);
    autoScrollHandler.postDelayed(autoScrollRunnable, PAGE_SWITCH_MILLISECONDS);
  }

  public void setupBannerHeader(LinearLayout dotsLayout, List<Banner> banners) {
    pageCount = banners.size();
    this.dotsLayout = dotsLayout;
    // Dots are built on the first call only; later calls rebuild them, after clearing the layout,
    // only when setShouldRedrawDots(true) was set.
    if (shouldDrawDots) {
      shouldDrawDots = false;
      buildCircles();
    }
    if (shouldRedrawDots) {
      shouldRedrawDots = false;
      dotsLayout.removeAllViews();
      buildCircles();
    }
    setupPager(banners);
    autoScrollHandler.postDelayed(autoScrollRunnable, PAGE_SWITCH_MILLISECONDS);
  }

  private void buildCircles() {
    float density = getResources().getDisplayMetrics().density;
    // 4 dp in pixels, e.g. 8 px at density 2.0; one LayoutParams object is shared by all dots.
    int margin = (int) (4 * density);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(margin, 0, margin, 0);
    Context context = getContext();
    for (int i = 0; i < pageCount; i++) {
      AppCompatImageView dot = new AppCompatImageView(context);
      dot.setImageResource(R.drawable.white_dot);
      dot.setLayoutParams(layoutParams);
      dotsLayout.addView(dot);
    }
    setIndicator(0);
  }

  private void setupPager(List<Banner> banners) {
    adapter = new BannersPagerAdapter(banners, dotsLayout,
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    setAdapter(adapter);
    addOnPageChangeListener(new OnPageChangeListener() {
      @Override public void onPageScrollStateChanged(int i) {
      }

      @Override public void onPageScrolled(int i, float v, int i2) {
        // Any scroll, swiped or programmatic, pushes the next automatic switch a full interval
        // away.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, PAGE_SWITCH_MILLISECONDS);
      }

      @Override public void onPageSelected(int i) {
        setIndicator(i);
        currentPage = i + 1;
      }
    });
  }

  void setIndicator(int index) {
    // Child i of dotsLayout is cast to an image view for each page, so the layout must hold the
    // dots built above; the selected dot is tinted red and the rest white.
    if (index <= pageCount) {
      for (int i = 0; i < pageCount; i++) {
        AppCompatImageView circle = (AppCompatImageView) dotsLayout.getChildAt(i);
        if (i != index) {
          circle.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
          circle.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        }
      }
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    autoScrollHandler.removeCallbacks(autoScrollRunnable);
  }

  public void onPause() {
    autoScrollHandler.removeCallbacks(autoScrollRunnable);
  }

  public void onResume() {
    autoScrollHandler.postDelayed(autoScrollRunnable, PAGE_SWITCH_MILLISECONDS);
  }

  public void onDestroy() {
    if (adapter != null) {
      adapter.onDestroy();
    }
  }

  public void setShouldRedrawDots(boolean shouldRedrawDots) {
    this.shouldRedrawDots = shouldRedrawDots;
  }
}
