/*
 * Holds the loading row and looks up its progress bar by id once, at construction; LoadingAdapter
 * makes that bar indeterminate when the row is bound.
 */
package com.mivenix.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.mivenix.android.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar loadingProgressBar;

    public LoadingViewHolder(View view) {
        super(view);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }
}
