/*
 * Return type of ViewActions.addCoachMark; it only inherits the chaining calls of
 * ViewActionsEditor.
 */
package com.mivenix.android.ui.tutoshowcase;

public class ShapeViewActionsEditor extends ViewActionsEditor {

    public ShapeViewActionsEditor(ViewActions viewActions) {
        super(viewActions);
    }

}
