/*
 * Finds the tab layout and the swipeable pager in an inflated root and assigns them to
 * BrowseTabbedFragment's fields. unbind sets them back to null. Both views are required, and the
 * lookup fails if either is missing.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.SwipeableViewPager;

public class BrowseTabbedFragment_ViewBinding implements Unbinder {
  private BrowseTabbedFragment target;

  @UiThread
  public BrowseTabbedFragment_ViewBinding(BrowseTabbedFragment target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_simple, "field 'viewPager'", SwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseTabbedFragment target = this.target;
    // Unbinding works once. target is cleared first, so a repeated call throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.viewPager = null;
  }
}
