/*
 * Fills WalkthroughReusableFragment's two image fields from the inflated view by id and clears
 * them again on unbind. Each lookup requires the view to exist and be a LoadableImageView, and
 * otherwise throws an error naming the field.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class WalkthroughReusableFragment_ViewBinding implements Unbinder {
  private WalkthroughReusableFragment target;

  @UiThread
  public WalkthroughReusableFragment_ViewBinding(WalkthroughReusableFragment target,
      View source) {
    this.target = target;

    // Both image views must be in the layout, so a missing id fails at bind time rather than at
    // first use.
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.background_image_view, "field 'backgroundImageView'", LoadableImageView.class);
    target.centerImageView = Utils.findRequiredViewAsType(source, R.id.center_image_view, "field 'centerImageView'", LoadableImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WalkthroughReusableFragment target = this.target;
    // Nulling target before the fields makes a repeated unbind fail fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundImageView = null;
    target.centerImageView = null;
  }
}
