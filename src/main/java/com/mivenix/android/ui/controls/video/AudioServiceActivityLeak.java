package com.mivenix.android.ui.controls.video;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper that serves the audio service from the application context
 * instead of the wrapped context.
 */
public class AudioServiceActivityLeak extends ContextWrapper {
    AudioServiceActivityLeak(Context context) {
        super(context);
    }

    /**
     * Wraps a context so that audio service lookups resolve against the application context rather
     * than the wrapped one.
     */
    public static ContextWrapper preventLeakOf(Context baseContext) {
        return new AudioServiceActivityLeak(baseContext);
    }

    @Override
    public Object getSystemService (String name) {
        if (AUDIO_SERVICE.equals(name)) {
            // Make sure to always fetch audio service from the base application context.
            return getApplicationContext().getSystemService(name);
        }
        // Every other service name falls through to the wrapped context.
        return super.getSystemService(name);
    }
}
