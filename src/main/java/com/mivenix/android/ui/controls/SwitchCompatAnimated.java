package com.mivenix.android.ui.controls;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * SwitchCompat that can be toggled for a menu row tap. The switch itself takes no taps.
 */
public class SwitchCompatAnimated extends SwitchCompat {

    /**
     * Used when the switch is a menu item's app:actionViewClass.
     */
    public SwitchCompatAnimated(Context context) {
        super(context);
    }

    public SwitchCompatAnimated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the pressed state for the short animation time, then toggles, which slides the thumb.
     * isChecked() still returns the old state right after this call; it flips when the press
     * animation ends, and the OnCheckedChangeListener fires then.
     */
    public void toggleAnimated() {
        setPressed(true);
        postDelayed(() -> {
            setPressed(false);
            toggle();
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }
}
