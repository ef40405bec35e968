package com.mivenix.android.ui.controls.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs the bitmap with RSBlur, for the low-quality thumbnails shown while a full image loads.
 * The requested outWidth and outHeight are ignored.
 */
class BlurTransformation extends BitmapTransformation {
  private static final int RADIUS = 25;
  private static final String ID = "com.mivenix.android.ui.controls.image.BlurTransformation";

  /**
   * Glide hands its pool to transform, so neither argument is kept.
   */
  BlurTransformation(Context context, BitmapPool pool) {
  }

  @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // The blur writes into its input, so it runs on a cleared copy from the pool and Glide's
    // source bitmap stays as it is.
    Bitmap copy = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
    new Canvas(copy).drawBitmap(toTransform, 0, 0, null);
    return RSBlur.blur(copy, RADIUS, true);
  }

  /**
   * Every instance blurs the same way, so all are equal for Glide's caches.
   */
  @Override public boolean equals(Object o) {
    return o instanceof BlurTransformation;
  }

  @Override public int hashCode() {
    return ID.hashCode();
  }

  @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
  }
}
