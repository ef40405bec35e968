/*
 * Turns a press on a LongClickableSpan into a short or long click and passes the span the
 * release's screen position. The choice depends on the time since the last press or release on
 * such a span. Other touches get the default link handling. getInstance lazily creates one shared
 * instance.
 */
package com.mivenix.android.ui.controls.popup_text_view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

class LongClickLinkMovementMethod extends LinkMovementMethod {
    private Long lastClickTime = 0L;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the view-relative touch point into layout coordinates by removing padding and
            // adding scroll, so the line and offset found below match the drawn text.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            LongClickableSpan[] link = buffer.getSpans(off, off, LongClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // a press held for at least two seconds counts as a long click
                    if (System.currentTimeMillis() - lastClickTime < 2000) {
                        link[0].onClick(widget, event.getRawX(), event.getRawY());
                    } else {
                        link[0].onLongClick(widget, event.getRawX(), event.getRawY());
                    }
                }
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                // Stamped on both down and up, so an up is measured from its down; a down at 1000
                // ms and an up at 3500 ms give 2500, which is a long click.
                lastClickTime = System.currentTimeMillis();
                return true;
            } else {
                return super.onTouchEvent(widget, buffer, event);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }


    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new LongClickLinkMovementMethod();

        return sInstance;
    }

    private static LongClickLinkMovementMethod sInstance;
}
