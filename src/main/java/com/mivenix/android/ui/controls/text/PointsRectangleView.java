/*
 * Shows a point count and a caption chosen by a Type value, using the inflated
 * control_points_view_layout. The type comes from the first styleable attribute and is mapped
 * through Type.getType. setType writes the matching caption string and setPoints writes the
 * number. Both setters look up their text view in the inflated root on each call.
 */
package com.mivenix.android.ui.controls.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivenix.android.R;

import java.util.Locale;

public class PointsRectangleView extends LinearLayout {
    private View root;
    private Type type;

    public PointsRectangleView(Context context) {
        super(context);
        init();
    }

    public PointsRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PointsRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(21)
    public PointsRectangleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Inflates the same layout as the attribute path, then applies whatever type is currently
     * held.
     */
    private void init() {
        root = ((LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.control_points_view_layout, this, true);

        // setup views
        setType(type);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PointsRectangleView, 0, 0);

        // The default 0 selects GAINED; an attribute value of 2 gives AVAILABLE_TO_REDEEM.
        type = Type.getType(a.getInt(0, 0));

        a.recycle();

        root = ((LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.control_points_view_layout, this, true);

        // setup views
        setType(type);
    }

    /**
     * Formats with the default locale, so the digits follow the device locale.
     */
    public void setPoints(int points) {
        ((TextView) root.findViewById(R.id.points_text_view)).
                setText(String.format(Locale.getDefault(), "%d", points));
    }

    public void setType(Type value) {
        TextView descTextView = root.findViewById(R.id.description_text_view);

        // Each of the three constants has its own caption string.
        switch (value) {
            case GAINED:
                descTextView.setText(R.string.gained_to_date);
                break;
            case NEEDED_FOR_NEXT:
                descTextView.setText(R.string.needed_for_next_price);
                break;
            case AVAILABLE_TO_REDEEM:
                descTextView.setText(R.string.available_to_redeem);
                break;
        }
    }

    enum Type {

        GAINED(0),
        NEEDED_FOR_NEXT(1),
        AVAILABLE_TO_REDEEM(2);

        /**
         * Matches by stored value rather than by ordinal, and returns null when none matches.
         */
        public static Type getType(int value) {
            for (Type t : Type.values()) {
                if (t.getValue() == value) {
                    return t;
                }
            }
            return null;
        }

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
