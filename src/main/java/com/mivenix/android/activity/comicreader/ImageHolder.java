/*
 * Gives the displayed image's size and views; DarkOverlayView uses the size to centre and scale
 * its frame window.
 */
package com.mivenix.android.activity.comicreader;

import android.view.View;

import com.mivenix.android.ui.controls.image.LoadableImageView;

public interface ImageHolder {

    View getDarkOverlay();

    float getImageHeight();

    float getImageWidth();

    View getImageView(int position);

     LoadableImageView getImageView();
}
