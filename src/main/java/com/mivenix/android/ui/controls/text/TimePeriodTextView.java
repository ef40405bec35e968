/*
 * Keeps a label showing how long ago startTime was, updating it through a Handler bound to the
 * calling thread's looper. refreshLabel picks a tier from the elapsed seconds: under a minute the
 * text updates every ten seconds, under an hour every minute, and at an hour or more nothing is
 * scheduled. When the minute tier runs out, it calls refreshLabel to move on to the hourly tier.
 * Detaching removes the pending callback.
 */
package com.mivenix.android.ui.controls.text;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.mivenix.android.util.TimeUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * A custom view to display the duration started from a time point to the present
 */
public class TimePeriodTextView extends android.support.v7.widget.AppCompatTextView {

    private final static int ONE_HOUR_IN_SECONDS = 3600;
    private final static int ONE_MINUTE_IN_MILLISECONDS = 60000;
    private final static int ONE_MINUTE_IN_SECONDS = 60;
    private final static int ONE_SECOND_IN_MILLISECONDS = 1000;
    private final static int TEN_SECONDS_IN_MILLISECONDS = 10000;
    /**
     * Handle time to update text
     */
    Handler handler;
    /**
     * The time point that needs to calculate
     */
    long startTime;
    /**
     * The logic to update text
     */
    private Runnable runnable;

    public TimePeriodTextView(Context context) {
        super(context);
    }

    public TimePeriodTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePeriodTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void refreshLabel() {
        long elapsedSeconds = getElapsedSeconds(startTime);
        // Example: 45 seconds elapsed gives ten-second ticks until 60; 300 gives one-minute ticks
        // until 3600.
        if (elapsedSeconds < ONE_HOUR_IN_SECONDS) {
            if (elapsedSeconds < ONE_MINUTE_IN_SECONDS) {
                updateTimeLabel(ONE_MINUTE_IN_SECONDS, TEN_SECONDS_IN_MILLISECONDS);
            } else {
                updateTimeLabel(ONE_HOUR_IN_SECONDS, ONE_MINUTE_IN_MILLISECONDS);
            }
        }
    }

    private void updateTimeLabel(final int duration, final int period) {
        // Each call replaces handler and runnable, so onDetachedFromWindow removes only the latest
        // pair.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                long elapsedSeconds = getElapsedSeconds(startTime);
                // At the tier limit the runnable stops rescheduling; only the minute tier hands
                // over, e.g. at 65 seconds refreshLabel starts the hourly tier.
                if (elapsedSeconds >= duration) {
                    handler.removeCallbacks(this);
                    if (duration == ONE_MINUTE_IN_SECONDS) {
                        refreshLabel();
                    }
                } else {
                    handler.postDelayed(this, period);
                }
                // The text is written on every tick, including the last one, so the first update
                // appears one period after scheduling.
                setText(TimeUtils.convertDuration(getContext(), elapsedSeconds));
            }
        };
        handler.postDelayed(runnable, period);
    }

    /**
     * Calculate the elapsed time from specific time point to the present.
     *
     * @param createAt the specific time point
     * @return the duration in seconds
     */
    long getElapsedSeconds(long createAt) {
        TimeZone timeZone = TimeZone.getDefault();
        long currentTime = new Date().getTime();
        // Subtracts the default zone's current offset from the raw difference: in a zone one hour
        // ahead, a raw gap of 3,630,000 ms gives 30 seconds.
        return (currentTime - createAt - timeZone.getOffset(currentTime)) / ONE_SECOND_IN_MILLISECONDS;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

}
