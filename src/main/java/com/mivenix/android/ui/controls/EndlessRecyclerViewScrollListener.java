package com.mivenix.android.ui.controls;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the list is scrolled to within a few items of its end. It asks once, then
 * waits until the item count changes (a page, loading row or error row came or went) or
 * resetState is called. Callers guard onLoadMore against loads already in flight.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Items left below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final RecyclerView.LayoutManager layoutManager;
    /**
     * Pages asked for since construction or the last resetState.
     */
    private int page;
    private int previousTotalItemCount;
    private boolean waiting;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount != previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            waiting = false;
        }
        // An empty list has nothing to continue; its first page is the caller's own fetch.
        if (!waiting && totalItemCount > 0 && getLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            waiting = true;
            onLoadMore(++page, totalItemCount, view);
        }
    }

    /**
     * Re-arms the listener, e.g. after the loading or error row is removed.
     */
    public void resetState() {
        page = 0;
        previousTotalItemCount = 0;
        waiting = false;
    }

    private int getLastVisibleItemPosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }
}
