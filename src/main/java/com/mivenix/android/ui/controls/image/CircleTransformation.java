/*
 * Glide bitmap transformation that cuts the centered square out of a bitmap and paints it as an
 * antialiased circle onto an ARGB_8888 bitmap taken from Glide's pool, using a clamped
 * BitmapShader as the fill.
 */
package com.mivenix.android.ui.controls.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

class CircleTransformation extends BitmapTransformation {

  @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return circleCrop(pool, toTransform);
  }

  private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
    if (source == null) return null;

    // The requested output size is ignored; e.g. a 300x200 source gives size 200, x 50, y 0, and a
    // circle of radius 100 centered at (100, 100).
    int size = Math.min(source.getWidth(), source.getHeight());
    int x = (source.getWidth() - size) / 2;
    int y = (source.getHeight() - size) / 2;

    Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

    Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    float r = size / 2f;
    canvas.drawCircle(r, r, r, paint);

    // createBitmap can hand back the source itself when the square covers the whole bitmap, and
    // the source is Glide's to manage, so only a separate copy is recycled.
    if (squared != source) squared.recycle();

    return result;
  }

  private static final String ID = "com.mivenix.android.ui.controls.image.CircleTransformation";
  private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

  /**
   * Every instance writes the same bytes, so cached results of this crop share one key component.
   */
  @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }
}
