/*
 * Wraps one ViewActions and forwards both calls to it, so a chain after addCoachMark can move to
 * another view or set a click handler.
 */
package com.mivenix.android.ui.tutoshowcase;

import android.support.annotation.IdRes;
import android.view.View;

public class ViewActionsEditor {

    private final ViewActions viewActions;

    ViewActionsEditor(ViewActions viewActions) {
        this.viewActions = viewActions;
    }

    public ViewActions on(@IdRes int id) {
        return viewActions.on(id);
    }

    /**
     * Exposes the package-private ViewActions.onClickContentView, which hands off to the showcase.
     */
    public TutorialShowcase onClickContentView(@IdRes int id, View.OnClickListener onClickListener) {
        return viewActions.onClickContentView(id, onClickListener);
    }
}
