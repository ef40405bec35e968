/*
 * Connects LzGramsFragment's view fields and click handlers to an inflated layout. The constructor
 * looks up each required view by id, casts it to the field's type and assigns it on the fragment.
 * For the sign-in, create-account and network-settings buttons it installs debouncing listeners
 * that forward to onClick or onViewClicked. Those three views are also kept here so that unbind
 * can detach their listeners after clearing the fragment's fields, and unbind may run only once.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;

public class LzGramsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the binding as already released.
     */
    private LzGramsFragment target;

    /**
     * Held only so that unbind can remove the click listeners set in the constructor.
     */
    private View view2131296609;
    private View view2131296631;
    private View view2131296368;

    @UiThread
    public LzGramsFragment_ViewBinding(final LzGramsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception naming the field when the id is missing from
        // source or the view has a different type, so a layout mismatch fails at bind time.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.emptyLzGramLayout = Utils.findRequiredViewAsType(source, R.id.empty_lz_gram_layout, "field 'emptyLzGramLayout'", LinearLayout.class);
        target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.progress_bar_container, "field 'progressBarContainer'", RelativeLayout.class);
        target.progressBarTitle = Utils.findRequiredViewAsType(source, R.id.progress_bar_title, "field 'progressBarTitle'", TextView.class);
        target.notLoggedLayout = Utils.findRequiredViewAsType(source, R.id.not_logged_layout, "field 'notLoggedLayout'", LinearLayout.class);
        target.loginTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'loginTitle'", TextView.class);
        // This view backs both a field and a click handler, so it is looked up once, then cast,
        // remembered and given a listener.
        view = Utils.findRequiredView(source, R.id.open_sign_in_button, "field 'openSignInButton' and method 'onClick'");
        target.openSignInButton = Utils.castView(view, R.id.open_sign_in_button, "field 'openSignInButton'", ColoredButton.class);
        view2131296631 = view;
        // DebouncingOnClickListener drops clicks that follow another too closely, then forwards
        // the click to onClick, which branches on the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
        target.noInternetTitle = Utils.findRequiredViewAsType(source, R.id.no_internet_title, "field 'noInternetTitle'", TextView.class);
        target.noInternetDescription = Utils.findRequiredViewAsType(source, R.id.no_internet_description, "field 'noInternetDescription'", TextView.class);
        target.notAMemberTextView = Utils.findRequiredViewAsType(source, R.id.not_a_member_text_view, "field 'notAMemberTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'onClick'");
        target.createAccountButton = Utils.castView(view, R.id.create_account_button, "field 'createAccountButton'", Button.class);
        view2131296368 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The network-settings button has no field; it is bound only for its click handler.
        view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
        view2131296609 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LzGramsFragment target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, every bound view field in the fragment is null, so fragment code that runs
        // after onDestroyView sees null views.
        target.recyclerView = null;
        target.emptyLzGramLayout = null;
        target.progressBarContainer = null;
        target.progressBarTitle = null;
        target.notLoggedLayout = null;
        target.loginTitle = null;
        target.openSignInButton = null;
        target.noInternetLayout = null;
        target.noInternetTitle = null;
        target.noInternetDescription = null;
        target.notAMemberTextView = null;
        target.createAccountButton = null;

        // Listeners are removed so the released views no longer hold references to the fragment.
        view2131296631.setOnClickListener(null);
        view2131296631 = null;
        view2131296368.setOnClickListener(null);
        view2131296368 = null;
        view2131296609.setOnClickListener(null);
        view2131296609 = null;
    }
}
