package com.mivenix.android.ui.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that, once enableExpand() is called, measures to the full height of its content,
 * so it can sit inside a NestedScrollView that does the scrolling.
 */
public class ExpandableHeightRecyclerView extends RecyclerView {
    private boolean expanded;

    public ExpandableHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableExpand() {
        expanded = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (expanded) {
            // The largest AT_MOST size lets every row be measured instead of only the visible
            // ones.
            heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
