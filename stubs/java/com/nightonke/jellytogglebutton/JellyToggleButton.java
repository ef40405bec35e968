// Stand-in for JellyToggleButton (com.nightonke): a two-state toggle drawn as a rounded track with
// a text on each side and a thumb over the chosen one. Checked means the thumb is on the right.
// A tap moves the thumb to the other side and tells the listener; the jelly animation is left out.
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class JellyToggleButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int backgroundColor = 0xFF9E9E9E;
    private int thumbColor = 0xFFFFFFFF;
    private int textColor = 0xFF000000;
    private String leftText = "";
    private String rightText = "";
    private boolean checked;
    private OnStateChangeListener listener;

    public JellyToggleButton(Context context) {
        this(context, null);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // A tap flips the state at once; the library also lets the thumb be dragged across, which
        // this stub does not.
        setChecked(!checked, true);
        return super.performClick();
    }

    public void setBackgroundColorRes(int colorRes) {
        backgroundColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setThumbColorRes(int colorRes) {
        thumbColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setTextColorRes(int colorRes) {
        textColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setLeftText(String text) {
        leftText = text;
        invalidate();
    }

    public void setRightText(String text) {
        rightText = text;
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb without animation: right when checked, left otherwise.
     */
    public void setCheckedImmediately(boolean checked, boolean callListener) {
        setChecked(checked, callListener);
    }

    private void setChecked(boolean checked, boolean callListener) {
        this.checked = checked;
        invalidate();
        if (callListener && listener != null) {
            // Only the end values, 0 with LEFT or 1 with RIGHT, are reported, once per change; the
            // library also reports the positions in between, with states for the moves, while the
            // thumb travels.
            listener.onStateChange(checked ? 1 : 0, checked ? State.RIGHT : State.LEFT, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (72 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        paint.setColor(backgroundColor);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(thumbColor);
        float left = checked ? width / 2 : 0;
        rect.set(left, 0, left + width / 2, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(textColor);
        float baseline = radius - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(leftText, width / 4, baseline, paint);
        canvas.drawText(rightText, width * 3 / 4, baseline, paint);
    }

    public interface OnStateChangeListener {
        /**
         * @param process where the thumb is, from 0 (left) to 1 (right)
         */
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }
}
