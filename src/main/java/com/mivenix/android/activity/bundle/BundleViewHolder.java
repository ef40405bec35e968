/*
 * Holds one bundle cover item and binds its LoadableImageView through Butter Knife in the
 * constructor, so imageView is set as soon as the holder exists.
 */
package com.mivenix.android.activity.bundle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class BundleViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.image_view)
    LoadableImageView imageView;

    public BundleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
