/*
 * Callback that DeviceLimitActivity implements to receive the id of the device chosen for removal.
 */
package com.mivenix.android.ui.login;

public interface DeviceLimitView {
    void onRemoveClicked(String deviceId);
}
