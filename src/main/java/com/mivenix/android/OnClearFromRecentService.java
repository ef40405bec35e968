package com.mivenix.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started from the splash screen so that the app is told through onTaskRemoved when the user
 * swipes it away from the recent apps. The service then stops itself.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Not restarted by the system if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
