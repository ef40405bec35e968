/*
 * Connects the notebook screen's list and status layouts to NotebookActivity fields, and routes
 * debounced taps on the network settings button to onViewClicked. The constructor looks up each
 * view in the source view and fails if any is missing. unbind can run only once: it nulls the
 * fields, detaches the click listener and then lets the parent clear its bindings; a second call
 * throws IllegalStateException.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;

public class NotebookActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NotebookActivity target;

  /**
   * Kept so that unbind can detach the click listener it set.
   */
  private View networkSettingsButton;

  @UiThread
  public NotebookActivity_ViewBinding(NotebookActivity target) {
    // Without an explicit source, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotebookActivity_ViewBinding(final NotebookActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    target.emptyNotesLayout = Utils.findRequiredViewAsType(source, R.id.empty_notes_layout, "field 'emptyNotesLayout'", LinearLayout.class);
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
    NotebookActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noInternetLayout = null;
    target.emptyNotesLayout = null;

    networkSettingsButton.setOnClickListener(null);
    networkSettingsButton = null;

    super.unbind();
  }
}
