/*
 * ButterKnife binding for WalkthroughActivity. That activity extends AppCompatActivity, not
 * BaseActivity, so this class implements Unbinder itself and has no base binding to call. The
 * constructor assigns the pager, dots layout and skip/done button and routes that button's clicks
 * to onClick. The button is also kept in a field so unbind can remove its listener. unbind clears
 * the three fields and the listener, and throws if it is called twice.
 */
package com.mivenix.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.SwipeableViewPager;

public class WalkthroughActivity_ViewBinding implements Unbinder {
    private WalkthroughActivity target;

    private View view2131296739;

    @UiThread
    public WalkthroughActivity_ViewBinding(WalkthroughActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WalkthroughActivity_ViewBinding(final WalkthroughActivity target, View source) {
        this.target = target;

        View view;
        // Fails at bind time if the view with this id is not a SwipeableViewPager.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", SwipeableViewPager.class);
        target.dotsLayout = Utils.findRequiredViewAsType(source, R.id.dots_layout, "field 'dotsLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.skip_done_button, "field 'skipDoneButton' and method 'onClick'");
        // The field is typed as View, so the found view is assigned without a cast.
        target.skipDoneButton = view;
        view2131296739 = view;
        // The debouncing listener collapses a quick double tap into one call, so
        // completeWalkthrough does not run twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WalkthroughActivity target = this.target;
        // Guards against clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.dotsLayout = null;
        target.skipDoneButton = null;

        view2131296739.setOnClickListener(null);
        view2131296739 = null;
    }
}
