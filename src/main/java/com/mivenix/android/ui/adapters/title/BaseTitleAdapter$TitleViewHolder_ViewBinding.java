/*
 * Fills BaseTitleAdapter.TitleViewHolder's fields from a title card view, looking each view up by
 * id and checking its type, and clears them again in unbind. Seven views are required. The
 * languages text view is optional, matching its @Nullable field in the holder.
 */
package com.mivenix.android.ui.adapters.title;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.text.RibbonTextView;

public class BaseTitleAdapter$TitleViewHolder_ViewBinding implements Unbinder {
  private BaseTitleAdapter.TitleViewHolder target;

  @UiThread
  public BaseTitleAdapter$TitleViewHolder_ViewBinding(BaseTitleAdapter.TitleViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails at bind time if its id is missing from the inflated card, so
    // every card layout used with this holder must contain these views.
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", CardView.class);
    target.thumbImageView = Utils.findRequiredViewAsType(source, R.id.thumb_image_view, "field 'thumbImageView'", LoadableImageView.class);
    target.bundleRibbonTextView = Utils.findRequiredViewAsType(source, R.id.bundle_ribbon_view, "field 'bundleRibbonTextView'", RibbonTextView.class);
    target.newRibbonTextView = Utils.findRequiredViewAsType(source, R.id.new_ribbon_view, "field 'newRibbonTextView'", RibbonTextView.class);
    target.comingSoonRibbonTextView = Utils.findRequiredViewAsType(source, R.id.coming_soon_ribbon_view, "field 'comingSoonRibbonTextView'", RibbonTextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price_view, "field 'priceView'", TextView.class);
    // The optional lookup returns null instead of failing when the id is absent, so code that
    // reads languagesTextView has to allow for null.
    target.languagesTextView = Utils.findOptionalViewAsType(source, R.id.languages_text_view, "field 'languagesTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTitleAdapter.TitleViewHolder target = this.target;
    // Unbinding twice throws here, because the first call has already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the holder's references to the views once the binding is released.
    target.parentView = null;
    target.thumbImageView = null;
    target.bundleRibbonTextView = null;
    target.newRibbonTextView = null;
    target.comingSoonRibbonTextView = null;
    target.titleTextView = null;
    target.priceView = null;
    target.languagesTextView = null;
  }
}
