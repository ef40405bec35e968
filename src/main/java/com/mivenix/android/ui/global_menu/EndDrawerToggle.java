/*
 * Opens and closes the drawer attached at the END edge, either from its own image button or
 * through onClicked. The constructor locks the drawer closed, so the user cannot swipe it open,
 * but the programmatic open and close calls in toggle still work. The drawer listener callbacks
 * are all empty.
 */
package com.mivenix.android.ui.global_menu;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.mivenix.android.R;

public class EndDrawerToggle implements DrawerLayout.DrawerListener {

    private DrawerLayout drawerLayout;
    private AppCompatImageButton toggleButton;

    public EndDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar) {
        super();
        this.drawerLayout = drawerLayout;
        // LOCK_MODE_LOCKED_CLOSED blocks user swipes only; openDrawer and closeDrawer still take
        // effect.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Uses the toolbar's context and its navigation-button style attribute, so the button is
        // styled like a toolbar navigation icon.
        this.toggleButton = new AppCompatImageButton(
                toolbar.getContext(),
                null,
                R.attr.toolbarNavigationButtonStyle);
        this.toggleButton.setBackgroundColor(Color.WHITE);
        this.toggleButton.setOnClickListener(view -> toggle());
    }

    private void toggle() {
        // Chooses between close and open from the drawer's current state at the END gravity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * This callback and the three after it do nothing.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public void onClicked() {
        this.toggle();
    }
}
