/*
 * Fills the holder's four view fields from a source view and clears them again in unbind. The
 * constructor looks up each id and checks its type through the ButterKnife helper, which throws
 * with the given field description if a view is missing or of the wrong type. unbind nulls every
 * field and the stored target.
 */
package com.mivenix.android.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class BaseNoteLzGramHolder_ViewBinding implements Unbinder {
  private BaseNoteLzGramHolder target;

  @UiThread
  public BaseNoteLzGramHolder_ViewBinding(BaseNoteLzGramHolder target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.content_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text_view, "field 'progressTextView'", TextView.class);
    target.progressWrapperView = Utils.findRequiredViewAsType(source, R.id.progress_wrapper_view, "field 'progressWrapperView'", FrameLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", LoadableImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseNoteLzGramHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.progressTextView = null;
    target.progressWrapperView = null;
    target.imageView = null;
  }
}
