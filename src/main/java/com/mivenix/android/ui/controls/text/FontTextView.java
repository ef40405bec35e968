/*
 * Text view that loads a bundled TrueType font from assets and, for the KOMIKA font, pads every
 * text set on it with one space on each side. The font and a coach-mark flag come from layout
 * attributes. onFinishInflate re-applies the inflated text so it gets the padding too, unless the
 * view is a coach mark.
 */
package com.mivenix.android.ui.controls.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivenix.android.R;

/**
 * A View that displays the text with the Komika font.
 */
public class FontTextView extends android.support.v7.widget.AppCompatTextView {

    private boolean isCoachMark;
    private Font font;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Reads the font and coach mark attributes and applies the font.
     */
    private void init(AttributeSet attributes) {
        TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.FontTextView, 0, 0);
        // Attribute value 0, also the default, maps to KOMIKA; other values give null from
        // getFont.
        font = Font.getFont(a.getInt(0, 0));
        isCoachMark = a.getBoolean(1, false);
        a.recycle();
        setFont(font);
    }

    /**
     * Set the font of the TextView
     *
     * @param font the font of type Font
     */
    private void setFont(Font font) {
        Typeface tf;

        // Both branches load the same asset file.
        switch (font) {
            case KOMIKA:
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/KomikaTitle.ttf");
                break;
            default:
                tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/KomikaTitle.ttf");
                break;
        }

        setTypeface(tf);
    }

    @Override
    protected void onFinishInflate() {
        // Text from the layout is set inside the super constructor while font is still null, so it
        // is not padded there; setting it again here adds the padding. Coach-mark views skip this
        // step and the super call.
        if (!isCoachMark) {
            // Komika text is padded with a space on both sides
            if (font == Font.KOMIKA) {
                setText(getText());
            }

            super.onFinishInflate();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Pads on every call, so passing getText() back in adds another pair: "Go" becomes " Go "
        // and then "  Go  ".
        super.setText((font == Font.KOMIKA && text != null) ? " ".concat(text.toString()).concat(" ") : text, type);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setTextColor(getResources().getColor(R.color.md_grey_800));
        } else {
            setTextColor(Color.GRAY);
        }
    }

    enum Font {
        KOMIKA(0);

        public static Font getFont(int value) {
            // Linear search by numeric attribute value; returns null when nothing matches.
            for (Font f : Font.values()) {
                if (f.getValue() == value) {
                    return f;
                }
            }
            return null;
        }

        private final int value;

        Font(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
