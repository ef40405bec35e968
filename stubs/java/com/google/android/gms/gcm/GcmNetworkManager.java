// Stand-in for Google Play services GCM Network Manager: schedules tasks of a GcmTaskService and
// runs each one, as its host would, once its start time has come and the network it needs is up.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static final String TAG = GcmNetworkManager.class.getSimpleName();
    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Scheduled tasks not yet run, each with whether its start time has come. Main thread only. */
    private final List<Pending> pending = new ArrayList<>();
    private BroadcastReceiver connectivityReceiver;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    /**
     * One manager per application.
     */
    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GcmNetworkManager(application);
        }
        return instance;
    }

    /**
     * Runs the task once, after its start delay, as soon as the network it requires is there.
     */
    public void schedule(Task task) {
        final Pending entry = new Pending(task);
        pending.add(entry);
        listenForConnectivity();
        handler.postDelayed(() -> {
            entry.due = true;
            runReadyTasks();
        }, task.getStartDelaySeconds() * 1000);
    }

    /**
     * Drops the tasks of this service that have not run yet. A task already running finishes.
     */
    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().task.getService() == service) {
                iterator.remove();
            }
        }
        stopListeningIfIdle();
    }

    private void runReadyTasks() {
        Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Pending entry = iterator.next();
            if (entry.due && hasNetwork(entry.task.getRequiredNetwork())) {
                iterator.remove();
                run(entry.task);
            }
        }
        stopListeningIfIdle();
    }

    private boolean hasNetwork(int requiredNetwork) {
        if (requiredNetwork == Task.NETWORK_STATE_ANY) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        return requiredNetwork == Task.NETWORK_STATE_UNMETERED
                ? connected && !manager.isActiveNetworkMetered()
                : connected;
    }

    /**
     * Creates the service in this process, runs the task on a background thread, then destroys
     * the service on the main thread and schedules the task again if it asked for that.
     */
    private void run(final Task task) {
        final GcmTaskService service;
        try {
            service = task.getService().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e(TAG, "Cannot create " + task.getService().getName(), e);
            return;
        }
        service.attachHost(context);
        service.onCreate();
        new Thread(() -> {
            final int result = service.onRunTask(new TaskParams(task.getTag()));
            handler.post(() -> {
                service.onDestroy();
                if (result == RESULT_RESCHEDULE) {
                    schedule(task);
                }
            });
        }, task.getTag()).start();
    }

    private void listenForConnectivity() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    runReadyTasks();
                }
            };
            context.registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void stopListeningIfIdle() {
        if (pending.isEmpty() && connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    private static class Pending {
        final Task task;
        boolean due;

        Pending(Task task) {
            this.task = task;
        }
    }
}
