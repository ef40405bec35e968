package com.mivenix.android.ui.controls.button;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The logo over the home tab. Enabled it shows at full strength and takes taps; disabled it is
 * dimmed and not clickable, so a tap on it falls through to the home tab below.
 */
public class LzNavigationButton extends AppCompatImageView {
    private static final float DISABLED_ALPHA = 0.5f;

    public LzNavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        setState(true);
    }

    public void disable() {
        setState(false);
    }

    private void setState(boolean enabled) {
        setEnabled(enabled);
        setClickable(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
