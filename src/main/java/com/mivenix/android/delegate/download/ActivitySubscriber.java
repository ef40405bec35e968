/*
 * Single-method hook through which a delegate reports a download error as a string resource id
 * plus details.
 */
package com.mivenix.android.delegate.download;

@FunctionalInterface
public interface ActivitySubscriber {
    void onDownloadError(int messageId, String details);
}
