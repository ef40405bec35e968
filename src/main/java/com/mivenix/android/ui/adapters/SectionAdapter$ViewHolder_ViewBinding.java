/*
 * Binds the section view holder's three view fields from an inflated row and later clears them.
 * The constructor looks each view up by id inside source and casts it to the field's type, so a
 * layout lacking one of these ids fails at bind time; unbind nulls the stored target and each of
 * the fields.
 */
package com.mivenix.android.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.text.FontTextView;

public class SectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SectionAdapter.ViewHolder target;

  @UiThread
  public SectionAdapter$ViewHolder_ViewBinding(SectionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.section_title, "field 'sectionTitle'", FontTextView.class);
    target.titlesRecyclerView = Utils.findRequiredViewAsType(source, R.id.titles_recycler_view, "field 'titlesRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SectionAdapter.ViewHolder target = this.target;
    // A second unbind, or any unbind after the target was cleared, throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionTitle = null;
    target.titlesRecyclerView = null;
    target.progressBar = null;
  }
}
