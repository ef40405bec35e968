/*
 * Butter Knife binding for BundleViewHolder. The constructor assigns the required image_view from
 * the item view. unbind clears that field and the target, and it throws if it is called a second
 * time.
 */
package com.mivenix.android.activity.bundle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class BundleViewHolder_ViewBinding implements Unbinder {
  private BundleViewHolder target;

  @UiThread
  public BundleViewHolder_ViewBinding(BundleViewHolder target, View source) {
    this.target = target;

    // Binding fails at once if the item layout has no image_view or if that view is not a
    // LoadableImageView.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", LoadableImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BundleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
