/*
 * ButterKnife-style binding for HomeFragment. The constructor looks up each required view in the
 * inflated layout, casts it and assigns it to the fragment's fields. It also attaches debouncing
 * click listeners that forward clicks to onClick and onViewClicked. unbind reverses this: it nulls
 * the fields and removes the listeners, and it may run only once.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;
import com.mivenix.android.ui.controls.image.GalleryViewPager;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * This holds the fragment until unbind. A null value means the bindings are already cleared.
   */
  private HomeFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the fragment's
   * fields are nulled.
   */
  private View banner2View;

  private View banner3View;

  private View networkSettingsButton;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment fragment, View source) {
    this.target = fragment;

    // Any view missing from the layout or of the wrong type makes Utils throw, and its message
    // names the field given here.
    fragment.sectionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_home, "field 'sectionsRecyclerView'", ExpandableHeightRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.banner2_image_view, "field 'banner2ImageView' and method 'onClick'");
    fragment.banner2ImageView = Utils.castView(view, R.id.banner2_image_view, "field 'banner2ImageView'", LoadableImageView.class);
    banner2View = view;
    // Both small banners forward to the same fragment onClick, which tells them apart by view id.
    // DebouncingOnClickListener drops clicks that come in too close together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner3_image_view, "field 'banner3ImageView' and method 'onClick'");
    fragment.banner3ImageView = Utils.castView(view, R.id.banner3_image_view, "field 'banner3ImageView'", LoadableImageView.class);
    banner3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onClick(clickedView);
      }
    });
    fragment.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", GalleryViewPager.class);
    fragment.dotsLayout = Utils.findRequiredViewAsType(source, R.id.dots_layout, "field 'dotsLayout'", LinearLayout.class);
    fragment.mainScrollView = Utils.findRequiredViewAsType(source, R.id.main_scroll_view, "field 'mainScrollView'", NestedScrollView.class);
    fragment.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    fragment.noInternetTitle = Utils.findRequiredViewAsType(source, R.id.no_internet_title, "field 'noInternetTitle'", TextView.class);
    fragment.noInternetDescription = Utils.findRequiredViewAsType(source, R.id.no_internet_description, "field 'noInternetDescription'", TextView.class);
    // The settings button is only clicked, not assigned to a field, so it is kept solely in
    // networkSettingsButton.
    view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    networkSettingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind fails here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail on the check above before it touches the
    // views.
    this.target = null;

    target.sectionsRecyclerView = null;
    target.banner2ImageView = null;
    target.banner3ImageView = null;
    target.pager = null;
    target.dotsLayout = null;
    target.mainScrollView = null;
    target.noInternetLayout = null;
    target.noInternetTitle = null;
    target.noInternetDescription = null;

    // Listeners are removed so the views no longer hold references back to the fragment.
    banner2View.setOnClickListener(null);
    banner2View = null;
    banner3View.setOnClickListener(null);
    banner3View = null;
    networkSettingsButton.setOnClickListener(null);
    networkSettingsButton = null;
  }
}
