package com.mivenix.android.ui.controls.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.mivenix.android.R;

public class RibbonTextView extends android.support.v7.widget.AppCompatTextView {

    public RibbonTextView(Context context) {
        super(context);
    }

    public RibbonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RibbonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RibbonTextView, 0, 0);

        String label = a.getString(0);
        setLabel(label);

        a.recycle();

        // The size is in scaled pixels, while the padding below is in raw pixels.
        setTextSize(11.0F);
        setTypeface(null, Typeface.BOLD);
        // After the -90 degree rotation in onDraw, TOP gravity places the text against the view's
        // left edge.
        setGravity(Gravity.TOP);
        setPadding(16, 0, 16, 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is drawn rotated, so width and height are swapped.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gets the paint to set text color.
        TextPaint textPaint = getPaint();

        // Set the painter's color to fit with the view's specs.
        textPaint.setColor(getCurrentTextColor());

        // Passes the view's drawable state to the paint.
        textPaint.drawableState = getDrawableState();

        // Saves the changes made to the canvas before applying the relevant ones for this view.
        canvas.save();

        // This rotates the canvas so that the text is drawn in the proper direction.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);

        // This sets up the padding for the Text.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        // This draws the TextLayout with the give canvas and its attributes.
        getLayout().draw(canvas);

        canvas.restore();
    }

    private void setLabel(String label) {
        setText(label);
        setTextColor(Color.WHITE);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ribbon_red_background));
    }
}
