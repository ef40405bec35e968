/*
 * Shared helpers for the browse fragments. One shows one view and hides another. The other sends a
 * local broadcast asking listeners to watch for network changes after a request fails.
 */
package com.mivenix.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

public class BaseFragment extends Fragment {
    
    /**
     * Either argument may be null and is then skipped, so callers can pass views that are already
     * unbound.
     */
    static void swapVisibility(View goneView, View visibleView) {
        if (goneView != null) {
            goneView.setVisibility(View.GONE);
        }
        if (visibleView != null) {
            visibleView.setVisibility(View.VISIBLE);
        }
    }

    void sendNetworkListenBroadcast() {
        Intent broadcast = new Intent("request_failed")
            .putExtra("broadcast_message", "listen_for_network_changes");
        Context context = getContext();
        // getContext is null when the fragment is not attached, and the broadcast is then dropped.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }
}
