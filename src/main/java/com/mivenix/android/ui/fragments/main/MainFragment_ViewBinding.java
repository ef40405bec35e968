package com.mivenix.android.ui.fragments.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.controls.button.LzNavigationButton;

/**
 * Connects MainFragment's pager, tabs and logo button to the inflated fragment_main layout.
 * ButterKnife.bind finds this class by the name MainFragment_ViewBinding.
 */
public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // findRequired* throws if the id is absent or the view has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", SwipeableViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.lzNavButton = Utils.findRequiredViewAsType(source, R.id.image_view_lz_logo, "field 'lzNavButton'", LzNavigationButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
    target.lzNavButton = null;
  }
}
