/*
 * Binds DeviceLimitActivity's recycler view and refresh button after the base activity binding has
 * run, and in unbind clears them before the base binding is released.
 */
package com.mivenix.android.ui.login;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.ExpandableHeightRecyclerView;
import com.mivenix.android.ui.controls.button.ColoredButton;

public class DeviceLimitActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DeviceLimitActivity target;

  @UiThread
  public DeviceLimitActivity_ViewBinding(DeviceLimitActivity target) {
    // With no source view given, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceLimitActivity_ViewBinding(DeviceLimitActivity target, View source) {
    // The base bindings are set up first, and this class's fields are filled after them.
    super(target, source);

    this.target = target;

    target.devicesRecyclerView = Utils.findRequiredViewAsType(source, R.id.devices_recycler_view, "field 'devicesRecyclerView'", ExpandableHeightRecyclerView.class);
    target.refreshDeviceListButton = Utils.findRequiredViewAsType(source, R.id.refresh_device_list_button, "field 'refreshDeviceListButton'", ColoredButton.class);
  }

  @Override
  public void unbind() {
    DeviceLimitActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.devicesRecyclerView = null;
    target.refreshDeviceListButton = null;

    // The base unbind runs last, after this class's fields are nulled.
    super.unbind();
  }
}
