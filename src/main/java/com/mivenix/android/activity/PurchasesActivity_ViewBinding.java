/*
 * Connects the purchase history screen's scroll view, list, status layouts and no-internet title
 * to PurchasesActivity fields, and routes debounced taps on the network settings button to
 * onViewClicked. Each view is looked up in the source view, and a missing one makes the
 * constructor fail. unbind is allowed once: it nulls every bound field, removes the click listener
 * and then calls the parent's unbind, and a repeat call throws IllegalStateException.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;

public class PurchasesActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PurchasesActivity target;

  /**
   * Held only so that unbind can clear the listener it set.
   */
  private View networkSettingsButton;

  @UiThread
  public PurchasesActivity_ViewBinding(PurchasesActivity target) {
    // With no source given, lookups run against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchasesActivity_ViewBinding(final PurchasesActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.purchase_history_recycle_view, "field 'recyclerView'", ExpandableHeightRecyclerView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    target.noPurchasesLayout = Utils.findRequiredViewAsType(source, R.id.empty_purchases_layout, "field 'noPurchasesLayout'", LinearLayout.class);
    target.noInternetTitle = Utils.findRequiredViewAsType(source, R.id.no_internet_title, "field 'noInternetTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    networkSettingsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PurchasesActivity target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.recyclerView = null;
    target.noInternetLayout = null;
    target.noPurchasesLayout = null;
    target.noInternetTitle = null;

    networkSettingsButton.setOnClickListener(null);
    networkSettingsButton = null;

    super.unbind();
  }
}
