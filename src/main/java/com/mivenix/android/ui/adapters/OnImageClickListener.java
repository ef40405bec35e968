/*
 * Callback that receives a clicked image view together with an integer id.
 */
package com.mivenix.android.ui.adapters;

import com.mivenix.android.ui.controls.image.LoadableImageView;

public interface OnImageClickListener {
    void onImageClick(LoadableImageView imageView, int id);
}
