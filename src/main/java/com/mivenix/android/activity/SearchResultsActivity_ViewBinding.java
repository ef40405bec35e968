/*
 * Binds SearchResultsActivity's recycler view and its empty-result and no-internet layouts to the
 * activity's fields, and sends clicks on the network settings button to onViewClicked. unbind
 * clears those fields, removes the click listener and then calls the parent's unbind, and a second
 * unbind throws.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;

public class SearchResultsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SearchResultsActivity target;

  /**
   * The bound button is kept so that unbind can remove its click listener.
   */
  private View view2131296609;

  @UiThread
  public SearchResultsActivity_ViewBinding(SearchResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchResultsActivity_ViewBinding(final SearchResultsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptySearchResultLayout = Utils.findRequiredViewAsType(source, R.id.empty_search_result_layout, "field 'emptySearchResultLayout'", LinearLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    view2131296609 = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    // ButterKnife's debouncing listener ignores a click that arrives in quick succession after
    // another one, and passes the rest to onViewClicked.
    view2131296609.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SearchResultsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptySearchResultLayout = null;
    target.noInternetLayout = null;

    // The listener is removed before the reference is dropped, so the button no longer holds the
    // activity.
    view2131296609.setOnClickListener(null);
    view2131296609 = null;

    super.unbind();
  }
}
