/*
 * Image view with several loaders: remote URLs and resources go through Glide, optionally with a
 * blurred low-quality thumbnail fetched from the same URL plus "&q=l", while local files go
 * through Picasso after an optional decryption into a temporary copy. Only the file path sets the
 * loaded flag and notifies the stored load callback; setLoadCallback either fires at once or
 * stores the callback for that moment. Detaching drops the callback and, while a decrypted copy is
 * pending, cancels the Picasso request and deletes the copy. Where Glide is given the application
 * context, the request is not tied to the host screen's lifecycle.
 */
package com.mivenix.android.ui.controls.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mivenix.android.R;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UserSharedPreferences;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class LoadableImageView extends AppCompatImageView {

  static final String TAG = LoadableImageView.class.getSimpleName();
  private static final String LOW_QUALITY_IMAGE_QUERY_STRING = "&q=l";

  public enum LoadType {
    CENTER_CROP, CENTER_INSIDE
  }

  /**
   * Set only by setLoadCallback; notified once when a Picasso file load succeeds, and cleared on
   * detach.
   */
  Handler.Callback loadCallback;
  /**
   * Becomes true only after a successful file load and is never reset, so later setLoadCallback
   * calls fire at once.
   */
  boolean loaded;
  /**
   * Decrypted copy used by the file load in progress, or null.
   */
  private File pendingDecryptedFile;

  public LoadableImageView(Context context) {
    super(context);
  }

  public LoadableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoadableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void load(String imageUrl, boolean hasThumbnail) {
    // The shared placeholder is used as the error drawable only, not as a loading placeholder.
    load(imageUrl, R.drawable.placeholder, hasThumbnail);
  }

  private void load(String imageUrl, int placeholderDrawable, boolean hasThumbnail) {
    if (!hasThumbnail) {
      Glide.with(getContext().getApplicationContext())
          .load(imageUrl)
          .apply(new RequestOptions().centerCrop()
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .error(placeholderDrawable)
              .priority(Priority.HIGH))
          .into(this);
    } else {
      // The full image is cached in all forms on disk; the thumbnail is a separate request for the
      // low-quality URL, blurred with a new BlurTransformation, and is replaced when the full
      // image arrives.
      Glide.with(getContext().getApplicationContext())
          .load(imageUrl)
          .apply(new RequestOptions().centerCrop().error(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.ALL))
          .thumbnail(Glide.with(getContext().getApplicationContext())
              .load(imageUrl.concat(LOW_QUALITY_IMAGE_QUERY_STRING))
              .apply(new RequestOptions().centerCrop().error(placeholderDrawable))
              .apply(RequestOptions.bitmapTransform(
                  new BlurTransformation(getContext(), Glide.get(getContext().getApplicationContext()).getBitmapPool()))))
          .into(this);
    }
  }

  public void loadWithCdnUrl(String imageUrl, String cdnUrl, boolean hasThumbnail) {
    // Without a thumbnail only imageUrl is fetched; with one, the full image comes from cdnUrl and
    // the blurred thumbnail from imageUrl plus the low-quality suffix, showing the current
    // drawable until it arrives.
    if (!hasThumbnail) {
      Glide.with(getContext().getApplicationContext())
          .load(imageUrl)
          .apply(new RequestOptions().centerCrop().error(R.drawable.placeholder))
          .into(this);
    } else {
      Glide.with(getContext().getApplicationContext())
          .load(cdnUrl)
          .thumbnail(Glide.with(getContext())
              .load(imageUrl.concat(LOW_QUALITY_IMAGE_QUERY_STRING))
              .apply(new RequestOptions().placeholder(getDrawable())
                  .centerCrop()
                  .error(R.drawable.placeholder))
              .apply(RequestOptions.bitmapTransform(
                  new BlurTransformation(getContext(), Glide.get(getContext().getApplicationContext()).getBitmapPool()))))
          .into(this);
    }
  }

  /**
   * The callback runs on success and on failure alike and gets an empty Message; this path does
   * not touch loaded or loadCallback. Glide.with(getContext()) binds the request to the view's
   * context instead of the application.
   */
  public void load(String imageUrl, int placeholderDrawable, Handler.Callback callback) {
    Glide.with(getContext())
        .load(imageUrl)
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .error(placeholderDrawable)
            .priority(Priority.HIGH))
        .listener(new ImageLoadedCallback(callback))
        .into(this);
  }

  public void load(String imageUrl, int placeholderDrawable) {
    Glide.with(getContext().getApplicationContext())
        .load(imageUrl)
        .apply(new RequestOptions().centerCrop()
            .error(placeholderDrawable)
            .diskCacheStrategy(DiskCacheStrategy.ALL))
        .into(this);
  }

  public void load(int resourceId) {
    Glide.with(getContext())
        .load(resourceId)
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
        .into(this);
  }

  /**
   * When shouldBeDecrypted is true, the stored user name is passed to IOUtils.decryptFile, and the
   * decrypted copy is deleted after success or error, or when the view is detached first. The
   * original file is never deleted. If decryption throws, a toast is shown and nothing loads.
   */
  public void load(final File file, final boolean shouldBeDecrypted) {
    String userName = UserSharedPreferences.readUserName(getContext());
    final File decryptedFile;
    if (shouldBeDecrypted) {
      try {
        decryptedFile = IOUtils.decryptFile(userName, file);
      } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
        e.printStackTrace();
        Toast.makeText(getContext(), R.string.file_error, Toast.LENGTH_SHORT).show();
        return;
      }
    } else {
      decryptedFile = file;
    }
    // Recording the copy lets onDetachedFromWindow delete it if the view goes away before Picasso
    // reports back.
    if (shouldBeDecrypted) {
      pendingDecryptedFile = decryptedFile;
    }
    // fit() waits until the view has a size and scales to it; RGB_565 uses 2 bytes per pixel
    // instead of 4.
    Picasso.with(getContext())
        .load(decryptedFile)
        .fit()
        .centerInside()
        .noFade()
        .config(Bitmap.Config.RGB_565)
        .into(this, new Callback() {
          @Override public void onSuccess() {
            // The load callback is notified only here, on success; onError only cleans up.
            loaded = true;
            if (loadCallback != null) {
              loadCallback.handleMessage(new Message());
            }
            if (shouldBeDecrypted) {
              decryptedFile.delete();
              // The identity check keeps a newer decrypting load's copy tracked if this older
              // request finishes later.
              if (pendingDecryptedFile == decryptedFile) pendingDecryptedFile = null;
            }
          }

          @Override public void onError() {
            if (shouldBeDecrypted) {
              decryptedFile.delete();
              if (pendingDecryptedFile == decryptedFile) pendingDecryptedFile = null;
            }
          }
        });
  }

  public void load(int resourceId, LoadType loadType) {
    // Stays null only for a null loadType, which makes the method return without loading.
    RequestOptions requestOptions = null;
    if (loadType == LoadType.CENTER_INSIDE) {
      requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside();
    } else if (loadType == LoadType.CENTER_CROP) {
      requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
    }
    if (requestOptions == null) return;
    Glide.with(getContext()).load(resourceId).apply(requestOptions).into(this);
  }

  public void loadWithAuthToken(String imageUrl, int placeholderDrawable, boolean hasThumbnail) {
    String authToken = UserSharedPreferences.readAuthToken(getContext());
    // Both URLs carry the stored auth token in a "tkn" header; the low-quality one also gets the
    // suffix.
    GlideUrl glideUrl = createGlideUrl(imageUrl, authToken, false);
    GlideUrl lowQualityGlideUrl = createGlideUrl(imageUrl, authToken, true);
    if (!hasThumbnail) {
      Glide.with(getContext().getApplicationContext())
          .load(glideUrl)
          .apply(new RequestOptions().error(placeholderDrawable)
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .centerCrop()
              .priority(Priority.HIGH))
          .into(this);
    } else {
      Glide.with(getContext().getApplicationContext())
          .load(glideUrl)
          .thumbnail(Glide.with(getContext().getApplicationContext())
              .load(lowQualityGlideUrl)
              .apply(new RequestOptions().centerCrop().error(placeholderDrawable))
              .apply(RequestOptions.bitmapTransform(
                  new BlurTransformation(getContext(), Glide.get(getContext().getApplicationContext()).getBitmapPool()))))
          .apply(new RequestOptions().centerCrop().error(placeholderDrawable).diskCacheStrategy(DiskCacheStrategy.ALL))
          .into(this);
    }
  }

  private GlideUrl createGlideUrl(String imageUrl, String authToken, boolean isLowQuality) {
    // A fresh header set is built for each GlideUrl, so both requests carry the same token value
    // read once by the caller.
    return isLowQuality ? new GlideUrl(imageUrl.concat(LOW_QUALITY_IMAGE_QUERY_STRING),
        new LazyHeaders.Builder().addHeader("tkn", authToken).build())
        : new GlideUrl(imageUrl, new LazyHeaders.Builder().addHeader("tkn", authToken).build());
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void setLoadCallback(Handler.Callback loadCallback) {
    // If a file load already succeeded, the callback runs at once and is not kept; otherwise it
    // replaces any earlier one.
    if (this.loaded) {
      loadCallback.handleMessage(new Message());
    } else {
      this.loadCallback = loadCallback;
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Dropping the callback stops a late Picasso success from notifying a listener of a view that
    // is gone.
    if (loadCallback != null) {
      loadCallback = null;
    }
    if (pendingDecryptedFile != null) {
      // The request is cancelled before its decrypted input is deleted, and the copy is removed
      // even though the load never finished.
      Picasso.with(getContext()).cancelRequest(this);
      deletePendingDecryptedFile();
    }
  }

  private void deletePendingDecryptedFile() {
    if (pendingDecryptedFile != null) {
      pendingDecryptedFile.delete();
      pendingDecryptedFile = null;
    }
  }

  /**
   * Same role as the listener in CircleImageView but tolerates a null callback; returning false
   * leaves Glide to show the resource or error drawable.
   */
  private static class ImageLoadedCallback implements RequestListener<Drawable> {

    private final Handler.Callback callback;

    ImageLoadedCallback(Handler.Callback callback) {
      this.callback = callback;
    }

    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
        boolean isFirstResource) {
      if (callback != null) {
        callback.handleMessage(new Message());
      }
      return false;
    }

    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource source,
        boolean isFirstResource) {
      if (callback != null) {
        callback.handleMessage(new Message());
      }
      return false;
    }
  }
}
