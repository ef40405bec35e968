/*
 * Binds ProfileActivity's tabs and mainContent fields to the views with ids tabs and container in
 * the given root, which defaults to the window's decor view, and clears them again on unbind.
 */
package com.mivenix.android.activity.profile;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.SwipeableViewPager;

public class ProfileActivity_ViewBinding extends BaseActivity_ViewBinding {
    private com.mivenix.android.activity.profile.ProfileActivity target;

    @UiThread
    public ProfileActivity_ViewBinding(com.mivenix.android.activity.profile.ProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProfileActivity_ViewBinding(com.mivenix.android.activity.profile.ProfileActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if a view is missing or of another type, so the layout
        // must hold both ids.
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.container, "field 'mainContent'", SwipeableViewPager.class);
    }

    @Override
    public void unbind() {
        com.mivenix.android.activity.profile.ProfileActivity target = this.target;
        // A second unbind call fails here, since target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabs = null;
        target.mainContent = null;

        super.unbind();
    }
}
