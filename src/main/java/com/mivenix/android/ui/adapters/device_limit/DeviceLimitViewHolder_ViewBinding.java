/*
 * Does DeviceLimitViewHolder's field lookups: the constructor finds each required view by id in
 * the source view, checks it against the field's type and stores it on the target. unbind then
 * sets those fields and its own reference to the target back to null.
 */
package com.mivenix.android.ui.adapters.device_limit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;

public class DeviceLimitViewHolder_ViewBinding implements Unbinder {
  private DeviceLimitViewHolder target;

  @UiThread
  public DeviceLimitViewHolder_ViewBinding(DeviceLimitViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is missing from the row layout, so all
    // three views must be present.
    target.deviceImageView = Utils.findRequiredViewAsType(source, R.id.device_image_view, "field 'deviceImageView'", ImageView.class);
    target.deviceNameTextView = Utils.findRequiredViewAsType(source, R.id.device_name_text_view, "field 'deviceNameTextView'", TextView.class);
    target.removeButton = Utils.findRequiredViewAsType(source, R.id.device_remove_button, "field 'removeButton'", ColoredButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceLimitViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceImageView = null;
    target.deviceNameTextView = null;
    target.removeButton = null;
  }
}
