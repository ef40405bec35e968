/*
 * ButterKnife binding for TermsConditionsActivity: finds each annotated view in the source view,
 * assigns it to the activity's field and attaches click listeners. It extends
 * BaseActivity_ViewBinding, so the base class binds its own fields first and unbinds them last.
 * The three clickable views are kept in fields only so unbind can detach their listeners. Lookups
 * use the findRequired helpers, which fail at bind time when an id is absent from the layout.
 * unbind clears every field and listener and throws if it is called a second time.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;

public class TermsConditionsActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Set to null by unbind and used as the marker that bindings were already cleared.
     */
    private TermsConditionsActivity target;

    /**
     * Each of these holds a view that got a click listener, so unbind can remove the listener and
     * drop the reference.
     */
    private View view2131296382;
    private View view2131296267;
    private View view2131296609;

    @UiThread
    public TermsConditionsActivity_ViewBinding(TermsConditionsActivity target) {
        // The single-argument form searches from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TermsConditionsActivity_ViewBinding(final TermsConditionsActivity target, View source) {
        // Runs the base binding before this class assigns its own fields.
        super(target, source);

        this.target = target;

        View view;
        target.termsConditionTextView = Utils.findRequiredViewAsType(source, R.id.terms_condition_text_view, "field 'termsConditionTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.decline_button, "field 'declineButton' and method 'onClick'");
        target.declineButton = Utils.castView(view, R.id.decline_button, "field 'declineButton'", Button.class);
        view2131296382 = view;
        // The debouncing listener ignores a second click that comes too soon after the first, so a
        // double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Decline and Accept share one handler, which tells them apart by view id.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.accept_button, "field 'acceptButton' and method 'onClick'");
        target.acceptButton = Utils.castView(view, R.id.accept_button, "field 'acceptButton'", Button.class);
        view2131296267 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
        target.noInternetTitle = Utils.findRequiredViewAsType(source, R.id.no_internet_title, "field 'noInternetTitle'", TextView.class);
        target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
        // The network settings button has no field and is found only to attach onViewClicked.
        view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
        view2131296609 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TermsConditionsActivity target = this.target;
        // A second unbind fails here instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.termsConditionTextView = null;
        target.declineButton = null;
        target.acceptButton = null;
        target.mainLayout = null;
        target.noInternetTitle = null;
        target.noInternetLayout = null;

        view2131296382.setOnClickListener(null);
        view2131296382 = null;
        view2131296267.setOnClickListener(null);
        view2131296267 = null;
        view2131296609.setOnClickListener(null);
        view2131296609 = null;

        // Base fields are cleared last, the reverse of the binding order.
        super.unbind();
    }
}
