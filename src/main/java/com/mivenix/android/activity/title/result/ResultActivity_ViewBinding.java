/*
 * Connects ResultActivity's annotated fields and click handler to the views of its layout, and
 * releases them again. The constructor looks up the grid, the no-internet layout and the network
 * settings button, and routes button clicks to onViewClicked through a debouncing listener. unbind
 * clears all of them and may run only once, after which the parent binding is released.
 */
package com.mivenix.android.activity.title.result;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;

public class ResultActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ResultActivity target;

  private View networkSettingsButtonView;

  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target) {
    // With no view given, lookups search the window's decor view, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultActivity_ViewBinding(final ResultActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    networkSettingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ResultActivity target = this.target;
    // A second unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noInternetLayout = null;

    networkSettingsButtonView.setOnClickListener(null);
    networkSettingsButtonView = null;

    super.unbind();
  }
}
