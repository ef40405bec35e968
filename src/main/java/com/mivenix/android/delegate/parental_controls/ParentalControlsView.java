/*
 * Host contract the parental-controls delegate uses to report changes, read the stored setting and
 * broadcast.
 */
package com.mivenix.android.delegate.parental_controls;

import android.support.v4.content.LocalBroadcastManager;

public interface ParentalControlsView {

    void onParentalControlsCheckedChange(boolean isChecked);

    boolean checkParentalControlsEnabled();

    LocalBroadcastManager getLocalBroadcastManager();
}
