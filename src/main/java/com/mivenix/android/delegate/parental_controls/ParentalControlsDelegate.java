/*
 * Binds a parental-controls switch to the stored preference and to local broadcasts. The
 * constructor installs a change listener and then sets the switch from the view's current setting.
 * Every later change notifies the view, clears cached requests and broadcasts home and browse
 * refetches. toggleSwitch turns controls on at once, but turning them off needs a matching
 * password from a dialog. Either path saves the preference and broadcasts the new switch state on
 * the parental_controls_changed action.
 */
package com.mivenix.android.delegate.parental_controls;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.Toast;

import com.mivenix.android.R;
import com.mivenix.android.delegate.download.comic.OnDialogPasswordMatchListener;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.util.DialogUtils;

public class ParentalControlsDelegate {


    private ParentalControlsView view;
    SwitchCompat switchView;

    public ParentalControlsDelegate(ParentalControlsView view, SwitchCompat switchView) {
        this.view = view;
        this.switchView = switchView;
        setupSwitchListener();
    }

    private void setupSwitchListener() {
        // Fires for programmatic setChecked calls as well as user taps. Every real state change,
        // including those in toggleSwitch and setSwitchChecked, therefore clears the cache and
        // sends both refetch broadcasts.
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            view.onParentalControlsCheckedChange(isChecked);
            invalidateCachedRequests();
        });
        // Runs after the listener is attached, so setting the initial state also triggers the
        // listener when the stored setting differs from the switch's current state.
        if (view.checkParentalControlsEnabled()) {
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }
    }

    /**
     * Clears cached requests before broadcasting, so screens that refetch in response do not get
     * stale cached data.
     */
    private void invalidateCachedRequests() {
        CachedUrlsManager.getInstance().removeCachedRequests();
        sendBroadcastFetchHome();
        sendBroadcastFetchBrowse();
    }

    private void sendBroadcastFetchBrowse() {
        Intent fetchBrowseIntent = new Intent("parental_controls_changed")
                .putExtra("broadcast_message", "fetch_browse");
        view.getLocalBroadcastManager().sendBroadcast(fetchBrowseIntent);
    }

    private void sendBroadcastFetchHome() {
        Intent fetchHomeIntent = new Intent("parental_controls_changed")
                .putExtra("broadcast_message", "fetch_home");
        view.getLocalBroadcastManager().sendBroadcast(fetchHomeIntent);
    }

    /**
     * Decides from the current switch state. Checked means the user is turning controls off, which
     * requires the password. Unchecked turns them on immediately with no password.
     */
    public void toggleSwitch(Context context) {
        if (switchView.isChecked()) {
            showPasswordDialog(context);
        } else {
            UserSharedPreferences.saveParentalControlsEnabled(context, true);
            switchView.setChecked(true);
            sendSwitchChangedBroadcast(true);
        }
    }

    /**
     * Every broadcast here uses the same action and differs only in the broadcast_message extra.
     * This one encodes the new checked state.
     */
    void sendSwitchChangedBroadcast(boolean isChecked) {
        String broadcastMessage = isChecked ? "check_parental_controls_switch" : "uncheck_parental_controls_switch";
        Intent switchChangedIntent = new Intent("parental_controls_changed")
                .putExtra("broadcast_message", broadcastMessage);
        view.getLocalBroadcastManager().sendBroadcast(switchChangedIntent);
    }

    private void showPasswordDialog(Context context) {
        DialogUtils.showPasswordDialog(context, new OnDialogPasswordMatchListener() {
            @Override
            public void onPasswordMatchSuccess() {
                Toast.makeText(context, R.string.parental_controls_turned_off, Toast.LENGTH_SHORT).show();
                UserSharedPreferences.saveParentalControlsEnabled(context, false);
                switchView.setChecked(false);
                sendSwitchChangedBroadcast(false);
            }

            @Override
            public void onPasswordMatchFailed() {
                Toast.makeText(context, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Changes the switch without saving the preference. The listener still clears caches and
     * broadcasts refetches if the state actually changes.
     */
    public void setSwitchChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
    }
}
