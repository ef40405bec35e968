/*
 * Watches for connectivity by scheduling a one-off GCM task for NetworkService and listening for
 * local broadcasts with the action "task_check_network_state". Each such broadcast calls the
 * activity's onNetworkConnected. listenForNetworkChanges sets this up, onDestroy unregisters the
 * receiver, and cancelAllTasks drops pending tasks for the service.
 */
package com.mivenix.android.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.mivenix.android.network.connectivity_change.NetworkService;

public class NetworkDelegate {

    NetworkActivity activity;
    private GcmNetworkManager gcmNetworkManager;
    private BroadcastReceiver broadcastReceiverNetwork;
    private LocalBroadcastManager broadcastManager;

    public NetworkDelegate(NetworkActivity activity, GcmNetworkManager gcmNetworkManager,
                           LocalBroadcastManager broadcastManager) {
        this.activity = activity;
        this.gcmNetworkManager = gcmNetworkManager;
        this.broadcastManager = broadcastManager;
    }

    public void onDestroy() {
        if (broadcastReceiverNetwork != null) {
            broadcastManager.unregisterReceiver(broadcastReceiverNetwork);
        }
    }

    public void cancelAllTasks() {
        if (gcmNetworkManager != null) {
            gcmNetworkManager.cancelAllTasks(NetworkService.class);
        }
    }

    /**
     * The null check makes repeated calls schedule and register only once, so duplicate receivers
     * never stack up on the same action.
     */
    public void listenForNetworkChanges() {
        if (broadcastReceiverNetwork == null) {
            scheduleOnOffTask();
            broadcastReceiverNetwork = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    activity.onNetworkConnected();
                }
            };
            broadcastManager.registerReceiver(broadcastReceiverNetwork,
                    new IntentFilter("task_check_network_state"));
        }
    }

    /**
     * The task is built with an execution window of 0 to 30 seconds, and its tag is fixed, so
     * repeated scheduling reuses one name.
     */
    private void scheduleOnOffTask() {
        OneoffTask task = new OneoffTask.Builder()
                .setService(NetworkService.class)
                .setTag("onOffTask")
                .setRequiredNetwork(0)
                .setExecutionWindow(0, 30).build();
        gcmNetworkManager.schedule(task);
    }

    public interface NetworkActivity {
        void onNetworkConnected();
    }
}
