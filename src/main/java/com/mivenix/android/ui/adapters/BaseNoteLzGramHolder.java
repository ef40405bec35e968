/*
 * Holds one RecyclerView row's image view, progress bar, percent text and progress wrapper. The
 * fields start null and are filled from the item view by the matching _ViewBinding class.
 */
package com.mivenix.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class BaseNoteLzGramHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.image_view)
    public LoadableImageView imageView;

    @BindView(R.id.content_progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.progress_text_view)
    public TextView progressTextView;

    @BindView(R.id.progress_wrapper_view)
    public FrameLayout progressWrapperView;

    /**
     * Package-private, so only code in this package can create it.
     */
    BaseNoteLzGramHolder(View view) {
        super(view);
    }
}
