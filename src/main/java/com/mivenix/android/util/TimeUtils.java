package com.mivenix.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.mivenix.android.R;

public final class TimeUtils {

    private static final long SECONDS_IN_MINUTE = 60;
    private static final long SECONDS_IN_HOUR = 3600;
    private static final long SECONDS_IN_DAY = 86400;

    private TimeUtils() {
    }

    /**
     * The remaining time of a download, given in milliseconds; for example 95000 gives
     * "01:35 remaining".
     */
    public static String getRemainingTimeFormatted(Context context, long remainingMillis) {
        return context.getString(R.string.time_remaining_format,
                DateUtils.formatElapsedTime(remainingMillis / 1000));
    }

    /**
     * How long ago something happened, in the largest whole unit: "42 s ago", "5 min ago",
     * "3 h ago" or "2 d ago".
     */
    public static String convertDuration(Context context, long elapsedSeconds) {
        if (elapsedSeconds < SECONDS_IN_MINUTE) {
            return context.getString(R.string.duration_seconds_ago, elapsedSeconds);
        } else if (elapsedSeconds < SECONDS_IN_HOUR) {
            return context.getString(R.string.duration_minutes_ago, elapsedSeconds / SECONDS_IN_MINUTE);
        } else if (elapsedSeconds < SECONDS_IN_DAY) {
            return context.getString(R.string.duration_hours_ago, elapsedSeconds / SECONDS_IN_HOUR);
        }
        return context.getString(R.string.duration_days_ago, elapsedSeconds / SECONDS_IN_DAY);
    }
}
