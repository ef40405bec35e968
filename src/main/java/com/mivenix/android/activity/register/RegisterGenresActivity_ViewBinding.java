/*
 * Wires RegisterGenresActivity's five bound fields to views in the given root, which defaults to
 * the window's decor view, and routes clicks on the continue button to target.onClick. unbind
 * nulls those fields, removes the click listener and may be called only once.
 */
package com.mivenix.android.activity.register;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;

public class RegisterGenresActivity_ViewBinding extends BaseActivity_ViewBinding {
    private RegisterGenresActivity target;

    private View confirmContinueButtonView;

    @UiThread
    public RegisterGenresActivity_ViewBinding(RegisterGenresActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterGenresActivity_ViewBinding(final RegisterGenresActivity target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        target.genreRadioGroup = Utils.findRequiredViewAsType(source, R.id.genre_radio_group, "field 'genreRadioGroup'", RadioGroup.class);
        // One lookup serves both the field and the click handler; the view is kept in
        // confirmContinueButtonView so unbind can still detach the listener after the target's
        // field is cleared.
        View view = Utils.findRequiredView(source, R.id.confirm_continue_button, "field 'confirmContinueButton' and method 'onClick'");
        target.confirmContinueButton = Utils.castView(view, R.id.confirm_continue_button, "field 'confirmContinueButton'", TextView.class);
        confirmContinueButtonView = view;
        // DebouncingOnClickListener ignores clicks that follow another within the same frame, so a
        // quick double tap triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relative_layout, "field 'relativeLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RegisterGenresActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.appbar = null;
        target.genreRadioGroup = null;
        target.confirmContinueButton = null;
        target.relativeLayout = null;

        // Detaching the listener stops a later click from calling onClick on an activity whose
        // views are already unbound.
        confirmContinueButtonView.setOnClickListener(null);
        confirmContinueButtonView = null;

        super.unbind();
    }
}
