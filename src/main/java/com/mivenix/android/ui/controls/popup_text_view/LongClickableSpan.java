/*
 * Clickable span whose click and long-click callbacks also receive the touch's screen position.
 */
package com.mivenix.android.ui.controls.popup_text_view;

import android.text.style.ClickableSpan;
import android.view.View;

abstract class LongClickableSpan extends ClickableSpan {
    public abstract void onClick(View widget, float x, float y);

    public abstract void onLongClick(View widget, float x, float y);
}
