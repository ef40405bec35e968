package com.mivenix.android.ui.controls.popup_text_view;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * android.text.TextLine keeps a few recycled instances in its static sCached array, and each can
 * still hold the last text it measured, so a destroyed screen's spans stay reachable.
 */
public final class TextLineUtils {
    private static final String TAG = TextLineUtils.class.getSimpleName();

    private TextLineUtils() {
    }

    /**
     * Empties the cache by reflection. Where the field is missing or not accessible, nothing
     * happens.
     */
    public static void clearTextLineCache() {
        try {
            Field field = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            field.setAccessible(true);
            Object[] cached = (Object[]) field.get(null);
            if (cached != null) {
                synchronized (cached) {
                    for (int i = 0; i < cached.length; i++) {
                        cached[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "clearTextLineCache: " + e);
        }
    }
}
