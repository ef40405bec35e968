package com.mivenix.android.ui.controls.button;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button in layouts; it behaves as an AppCompatButton.
 */
public class ColoredButton extends AppCompatButton {

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
