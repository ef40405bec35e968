// Stand-in for Google Play services GCM Network Manager: the service that runs scheduled tasks.
// GcmNetworkManager creates it in the app's process as the host would and calls onRunTask on a
// background thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    /**
     * Runs one task off the main thread.
     *
     * @return GcmNetworkManager.RESULT_SUCCESS, RESULT_RESCHEDULE or RESULT_FAILURE
     */
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives a service created by GcmNetworkManager the application as its context.
     */
    void attachHost(Context context) {
        attachBaseContext(context);
    }
}
