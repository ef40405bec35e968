/*
 * Compound input that inflates a layout holding a TextInputLayout around a TextInputEditText and
 * configures them from XML attributes: hint, IME options, line count and whether suggestions are
 * allowed. The two inner views are package-visible, so subclasses such as the date and password
 * fields use them directly. init calls setupPasswordVisibility as a hook that subclasses override.
 * The other methods pass error, hint and text calls through to the inner views.
 */
package com.mivenix.android.ui.controls.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.android.R;

/**
 * A View that displays a custom EditText with a TextInputLayout
 */
public class HintEditText extends LinearLayout {
    TextInputEditText editText;
    TextInputLayout textInputLayout;
    private String hint;

    public HintEditText(Context context) {
        super(context);
    }

    public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    HintEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Runs from the attribute-taking constructors before any subclass constructor body, so
     * overrides of this and of setupPasswordVisibility cannot rely on subclass field initializers.
     */
    void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HintEditText, 0, 0);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View main = inflater.inflate(R.layout.control_hint_edit_text, this, true);
        editText = main.findViewById(R.id.edit_text);
        textInputLayout = main.findViewById(R.id.text_input_layout);

        // set options
        editText.setImeOptions(a.getInt(1, 0));

        // The default of 1 keeps the layout's own line setting; only larger values switch to
        // multi-line, capped at that count.
        int lines = a.getInt(2, 1);
        if (lines > 1) {
            editText.setSingleLine(false);
            editText.setMaxLines(lines);
        }

        hint = a.getString(0);

        // Suggestions default to on; only an explicit false changes the input type.
        if (!a.getBoolean(3, true)) {
            // This replaces the whole input type with the text class plus the no-suggestions flag.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        a.recycle();

        setupPasswordVisibility();

        setHint();
    }

    private void setHint() {
        textInputLayout.setHint(hint);
    }

    public void setHint(String hint) {
        textInputLayout.setHint(hint);
    }

    void setupPasswordVisibility() {
        textInputLayout.setPasswordVisibilityToggleEnabled(false);
    }

    public CharSequence getError() {
        return textInputLayout.getError();
    }

    /**
     * Besides showing the message, this requests focus on the layout.
     */
    public void setError(String err) {
        textInputLayout.setError(err);
        textInputLayout.requestFocus();
    }

    public void setErrorEnabled(boolean enabled) {
        textInputLayout.setErrorEnabled(enabled);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    /**
     * Clears the message and hides the error area; hasError then returns false because the error
     * is null.
     */
    public void clearError() {
        textInputLayout.setError(null);
        textInputLayout.setErrorEnabled(false);
    }

    public boolean hasError() {
        return textInputLayout.getError() != null;
    }
}
