/*
 * Runs as a scheduled GCM network task. Each run probes internet reachability through NetworkUtil,
 * logs the outcome, and then sends a local broadcast so in-app listeners can react to the check.
 */
package com.mivenix.android.network.connectivity_change;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class NetworkService extends GcmTaskService {
    private static final String TAG = NetworkService.class.getSimpleName();

    @Override
    public int onRunTask(TaskParams taskParams) {
        // 1. Init network call to update the network status.
        boolean isReachable = NetworkUtil.hasInternetConnection();
        // The intent has only an action and no extras, so receivers learn that a check ran but not
        // its result.
        Intent localIntent = new Intent("task_check_network_state");

        if (isReachable) {
            Log.d(TAG, "Call executed!");
        } else {
            Log.d(TAG, "Call failed!");
        }

        // 2. Inform all receivers if they are listening
        // Send local broadcast
        LocalBroadcastManager.getInstance(NetworkService.this).sendBroadcast(localIntent);
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
