package com.mivenix.android.ui.tutoshowcase.shapes;

/**
 * A bitmap shape with the label CoachMarksView draws beside it; "\n" splits the label into rows.
 */
public class CoachMark {
    private final BitmapShape bitmapShape;
    private final String labelText;

    public CoachMark(BitmapShape bitmapShape, String labelText) {
        this.bitmapShape = bitmapShape;
        this.labelText = labelText;
    }

    public BitmapShape getBitmapShape() {
        return bitmapShape;
    }

    public String getLabelText() {
        return labelText;
    }
}
