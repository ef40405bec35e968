/*
 * Shows a remote image cropped to a circle, loading it with Glide into the view itself. The public
 * load starts one chained request: the full image, center-cropped and circle-cropped by a shared
 * CircleTransformation, plus a thumbnail from the same URL with "&q=l" appended, center-cropped
 * and blurred, which Glide shows until the full image arrives. Each constructor builds the blur
 * transformation from the view's context and Glide's shared bitmap pool, so it exists before any
 * load call.
 */
package com.mivenix.android.ui.controls.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class CircleImageView extends AppCompatImageView {

  /**
   * One stateless instance serves every load of this view; it draws the circle from a centered
   * square of the decoded bitmap.
   */
  private final CircleTransformation circleTransformation = new CircleTransformation();
  private BlurTransformation blurTransformation;

  public CircleImageView(Context context) {
    super(context);
    blurTransformation = new BlurTransformation(getContext(), Glide.get(getContext()).getBitmapPool());
  }

  public CircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    blurTransformation = new BlurTransformation(getContext(), Glide.get(getContext()).getBitmapPool());
  }

  public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    blurTransformation = new BlurTransformation(getContext(), Glide.get(getContext()).getBitmapPool());
  }

  public void load(String url) {
    // Always takes the thumbnail branch; the callback is attached only in the branch without a
    // thumbnail.
    load(url, true, new EmptyCallback());
  }

  private void load(String url, boolean withThumbnail, Handler.Callback callback) {
    if (!withThumbnail) {
      // Without a thumbnail the transformed result is disk-cached, the request gets high priority,
      // and the listener calls back once on success or failure.
      Glide.with(getContext())
          .load(url)
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
              .centerCrop()
              .priority(Priority.HIGH))
          .apply(RequestOptions.bitmapTransform(circleTransformation))
          .listener(new GlideLoadDrawableListener(callback))
          .into(this);
    } else {
      Glide.with(getContext())
          .load(url)
          .apply(new RequestOptions().centerCrop())
          .apply(RequestOptions.bitmapTransform(circleTransformation))
          .thumbnail(Glide.with(getContext())
              .load(url + "&q=l")
              .apply(new RequestOptions().centerCrop())
              .apply(RequestOptions.bitmapTransform(blurTransformation)))
          .into(this);
    }
  }

  private static class GlideLoadDrawableListener implements RequestListener<Drawable> {

    private final Handler.Callback callback;

    GlideLoadDrawableListener(Handler.Callback callback) {
      this.callback = callback;
    }

    /**
     * Returning false lets Glide go on to show the error drawable, or the resource below, itself;
     * the callback must be non-null and only receives an empty Message.
     */
    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
        boolean isFirstResource) {
      callback.handleMessage(new Message());
      return false;
    }

    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
        DataSource dataSource, boolean isFirstResource) {
      callback.handleMessage(new Message());
      return false;
    }
  }

  private static class EmptyCallback implements Handler.Callback {

    EmptyCallback() {
    }

    @Override public boolean handleMessage(Message msg) {
      return false;
    }
  }
}
