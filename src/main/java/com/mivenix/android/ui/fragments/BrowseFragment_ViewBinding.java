/*
 * Connects BrowseFragment's view fields and its settings-button click to views found in an
 * inflated root. unbind later clears them again. The constructor fails if any of the three
 * required views is missing. The button is kept so unbind can remove its listener.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;

public class BrowseFragment_ViewBinding implements Unbinder {
  private BrowseFragment target;

  /**
   * Kept only so unbind can clear the click listener it was given.
   */
  private View networkSettingsButton;

  @UiThread
  public BrowseFragment_ViewBinding(final BrowseFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    networkSettingsButton = view;
    // The debouncing listener forwards clicks to the fragment's onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseFragment target = this.target;
    // Bindings can be cleared once. A second call throws, because target was set to null the first
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noInternetLayout = null;

    // Removing the listener drops the anonymous listener's reference to the fragment.
    networkSettingsButton.setOnClickListener(null);
    networkSettingsButton = null;
  }
}
