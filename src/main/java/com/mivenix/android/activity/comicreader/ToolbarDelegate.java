/*
 * Hides the action bar DELAY_MILLIS after startHideRunnable, and each later call restarts the
 * countdown. The handler and hide runnable are created on the first call, and hiding drops the
 * runnable and resets the flag, so the next call builds both again.
 */
package com.mivenix.android.activity.comicreader;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;

import com.mivenix.android.R;

public class ToolbarDelegate {

    private static final long DELAY_MILLIS = 3000;
    private final ActionBar supportActionBar;
    private boolean handlerDelayHasStarted;

    @Nullable
    private Runnable toolbarHideRunnable;
    private Handler toolbarHideHandler;

    public ToolbarDelegate(ActionBar supportActionBar) {

        this.supportActionBar = supportActionBar;
        if (this.supportActionBar != null) {
            // A null action bar is tolerated here and again in hideToolbar.
            this.supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        }
    }

    public void startHideRunnable() {
        // A countdown is already running, so its pending post is removed first.
        if (handlerDelayHasStarted) {
            // Remove any pending posts of Runnable runnable that are in the message queue.
            removeHideHandlerCallbacks();
            toolbarHideHandler.postDelayed(toolbarHideRunnable, DELAY_MILLIS);
        } else {
            // new Handler() binds to the calling thread's looper, so the toolbar hides on that
            // thread.
            toolbarHideHandler = new Handler();
            toolbarHideRunnable = () -> {
                hideToolbar();
            };
        }

        toolbarHideHandler.postDelayed(toolbarHideRunnable, DELAY_MILLIS);
        handlerDelayHasStarted = true;
    }

    private void hideToolbar() {
        removeHideHandlerCallbacks();

        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        // Clearing the runnable and the flag makes the next startHideRunnable begin a fresh
        // countdown.
        toolbarHideRunnable = null;
        handlerDelayHasStarted = false;
    }

    public void removeHideHandlerCallbacks() {
        if (toolbarHideHandler != null) {
            toolbarHideHandler.removeCallbacks(toolbarHideRunnable);
        }
    }

}
