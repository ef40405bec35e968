/*
 * Connects PasswordFragment's bound fields and click handler to views in an inflated layout and
 * undoes that on unbind. The constructor looks up each view by id and fails with a message naming
 * the field if a view is missing or of the wrong type. unbind may run once: it nulls the fields
 * and removes the button listener.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.HintEditText;

public class PasswordFragment_ViewBinding implements Unbinder {
    private PasswordFragment target;

    /**
     * Kept so unbind can detach the click listener after target.updateButton has been nulled.
     */
    private View updateButtonView;

    @UiThread
    public PasswordFragment_ViewBinding(final PasswordFragment target, View source) {
        this.target = target;

        target.newPasswordView = Utils.findRequiredViewAsType(source,
                R.id.new_password_view, "field 'newPasswordView'",
                HintEditText.class);
        target.oldPasswordView = Utils.findRequiredViewAsType(source,
                R.id.old_password_view, "field 'oldPasswordView'",
                HintEditText.class);
        View buttonView;
        // One lookup serves both the field and the click handler, which is why the error text
        // names both.
        buttonView = Utils.findRequiredView(source, R.id.update_button,
                "field 'updateButton' and method 'onUpdateButtonClick'");
        target.updateButton = Utils.castView(buttonView, R.id.update_button,
                "field 'updateButton'", ColoredButton.class);
        updateButtonView = buttonView;
        // The debouncing listener drops repeated clicks that arrive in quick succession before
        // calling onUpdateButtonClick.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUpdateButtonClick();
            }
        });
        target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view,
                "field 'parentView'", LinearLayout.class);
        target.confirmPasswordView = Utils.findRequiredViewAsType(source,
                R.id.confirm_password_view, "field 'confirmPasswordView'",
                HintEditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordFragment target = this.target;

        // target is cleared just below, so a second call fails here rather than touching the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.newPasswordView = null;
        target.oldPasswordView = null;
        target.updateButton = null;
        target.parentView = null;
        target.confirmPasswordView = null;

        updateButtonView.setOnClickListener(null);
        updateButtonView = null;
    }
}
