/*
 * Hint field that changes only the password hook: typed characters are masked and the visibility
 * toggle is turned on.
 */
package com.mivenix.android.ui.controls.text;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * A custom EditText for input the password
 */
public class PasswordEditText extends HintEditText {

    public PasswordEditText(Context context) {
        super(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called from HintEditText.init during construction, after inflation, so both inner views used
     * here are already assigned.
     */
    @Override
    public void setupPasswordVisibility() {
        textInputLayout.setPasswordVisibilityToggleEnabled(true);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

}
