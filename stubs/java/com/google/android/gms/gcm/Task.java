// Stand-in for Google Play services GCM Network Manager: a task for a GcmTaskService, with the
// network it needs before it may run.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final Class<? extends GcmTaskService> service;
    private final String tag;
    private final int requiredNetwork;

    Task(Class<? extends GcmTaskService> service, String tag, int requiredNetwork) {
        this.service = service;
        this.tag = tag;
        this.requiredNetwork = requiredNetwork;
    }

    public String getTag() {
        return tag;
    }

    int getRequiredNetwork() {
        return requiredNetwork;
    }

    Class<? extends GcmTaskService> getService() {
        return service;
    }

    /**
     * Seconds after scheduling before the task may run.
     */
    abstract long getStartDelaySeconds();
}
