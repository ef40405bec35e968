package com.mivenix.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this install sends as "devID". It is a random UUID made on first use and kept in a
 * private preferences file, so it stays the same until the app's data is cleared. Logging out
 * does not change it.
 */
public final class DeviceIdGenerator {

    private static final String PREFERENCE_FILE_KEY = "com.mivenix.android.DEVICE_ID";
    private static final String DEVICE_ID_KEY = "device_id";

    private DeviceIdGenerator() {
    }

    public static synchronized String readDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }
}
