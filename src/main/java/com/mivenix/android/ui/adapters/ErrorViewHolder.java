/*
 * A plain holder for the error row that LoadingAdapter inflates for error items.
 */
package com.mivenix.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ErrorViewHolder extends RecyclerView.ViewHolder {

    ErrorViewHolder(View view) {
        super(view);
    }

}
