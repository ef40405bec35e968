/*
 * Binds the twelve view fields of a library card holder to views found by id under a given root
 * view, and clears them again. The constructor looks up each id with ButterKnife's
 * Utils.findRequiredViewAsType, which throws when a view is absent or of another type, so a layout
 * must contain every listed id. unbind nulls every field so the holder no longer references its
 * views. The target is kept only until unbind, and a second unbind throws, so unbind may be called
 * once per binding.
 */
package com.mivenix.android.ui.adapters.title;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.ui.controls.text.RibbonTextView;

public class LibraryAdapter$LibraryViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; setting it to null in unbind is how a repeated unbind
   * is detected.
   */
  private LibraryAdapter.LibraryViewHolder target;

  @UiThread
  public LibraryAdapter$LibraryViewHolder_ViewBinding(LibraryAdapter.LibraryViewHolder target,
      View source) {
    this.target = target;

    // The quoted string only names the field in the error raised when the id is missing from
    // source or the view has another type.
    target.thumbImageView = Utils.findRequiredViewAsType(source, R.id.thumb_image_view, "field 'thumbImageView'", LoadableImageView.class);
    target.newRibbonTextView = Utils.findRequiredViewAsType(source, R.id.new_ribbon_view, "field 'newRibbonTextView'", RibbonTextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text_view, "field 'progressTextView'", TextSwitcher.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", CardView.class);
    target.deleteCacheButton = Utils.findRequiredViewAsType(source, R.id.delete_comic_book_button, "field 'deleteCacheButton'", ImageButton.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.download_icon, "field 'downloadIcon'", AppCompatImageView.class);
    target.darkOverlayView = Utils.findRequiredViewAsType(source, R.id.dark_overlay_view, "field 'darkOverlayView'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.content_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressWrapperView = Utils.findRequiredViewAsType(source, R.id.progress_wrapper_view, "field 'progressWrapperView'", FrameLayout.class);
    target.timeRemainingView = Utils.findRequiredViewAsType(source, R.id.time_remaining_view, "field 'timeRemainingView'", AppCompatTextView.class);
    target.languagesTextView = Utils.findRequiredViewAsType(source, R.id.languages_text_view, "field 'languagesTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryAdapter.LibraryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind finds null and takes the
    // exception above instead of clearing the fields again.
    this.target = null;

    // Every field assigned in the constructor is released here, so the holder keeps no view alive
    // after unbinding.
    target.thumbImageView = null;
    target.newRibbonTextView = null;
    target.titleTextView = null;
    target.progressTextView = null;
    target.parentView = null;
    target.deleteCacheButton = null;
    target.downloadIcon = null;
    target.darkOverlayView = null;
    target.progressBar = null;
    target.progressWrapperView = null;
    target.timeRemainingView = null;
    target.languagesTextView = null;
  }
}
