/*
 * Contract for a task that can be asked to stop.
 */
package com.mivenix.android.delegate.download;

public interface Stoppable {
    void stopTask();
}
