/*
 * Binds PersonalInfoFragment's name, email, birth date, button and parent layout fields from an
 * inflated view and wires the button to onUpdateButtonClick. Each lookup fails with a message
 * naming the field if the view is missing or of another type. unbind may run once: it nulls the
 * five fields and removes the click listener.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.DateEditText;

public class PersonalInfoFragment_ViewBinding implements Unbinder {
    private PersonalInfoFragment target;

    /**
     * Held so unbind can remove the listener after target.updateButton has been set to null.
     */
    private View updateButtonView;

    @UiThread
    public PersonalInfoFragment_ViewBinding(final PersonalInfoFragment target, View source) {
        this.target = target;

        target.nameView = Utils.findRequiredViewAsType(source,
                R.id.name_view, "field 'nameView'",
                AutoCompleteTextView.class);
        target.emailView = Utils.findRequiredViewAsType(source,
                R.id.email_view, "field 'emailView'",
                AutoCompleteTextView.class);
        target.birthDateView = Utils.findRequiredViewAsType(source,
                R.id.birthDateView, "field 'birthDateView'", DateEditText.class);
        View buttonView;
        // One lookup serves both the field and the click handler, which is why the error text
        // names both.
        buttonView = Utils.findRequiredView(source, R.id.update_button,
                "field 'updateButton' and method 'onUpdateButtonClick'");
        target.updateButton = Utils.castView(buttonView, R.id.update_button,
                "field 'updateButton'", ColoredButton.class);
        updateButtonView = buttonView;
        // The debouncing listener drops rapid repeat clicks before delegating to the fragment.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUpdateButtonClick();
            }
        });
        target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view,
                "field 'parentView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalInfoFragment target = this.target;

        // target is cleared right after this check, so a second call throws here instead of
        // running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.nameView = null;
        target.emailView = null;
        target.birthDateView = null;
        target.updateButton = null;
        target.parentView = null;

        updateButtonView.setOnClickListener(null);
        updateButtonView = null;
    }
}
