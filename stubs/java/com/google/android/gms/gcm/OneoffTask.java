// Stand-in for Google Play services GCM Network Manager: a task run once inside an execution
// window (in seconds from scheduling). The manager runs it as soon as the window has opened and
// the network is there, so only the window's start is kept.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart;

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.requiredNetwork);
        windowStart = builder.windowStart;
    }

    @Override
    long getStartDelaySeconds() {
        return windowStart;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private long windowStart;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
