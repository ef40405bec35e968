/*
 * Connects CreatorBioActivity's annotated view fields to the views with matching ids under a
 * source view, and routes clicks on the network settings button to onViewClicked. The one-argument
 * constructor uses the activity window's decor view as that source. The base binding runs first on
 * creation and last on unbind. unbind undoes everything in reverse: it nulls each field, removes
 * the click listener and then lets the base class clear its own bindings.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bg.devlabs.fullscreenvideoview.FullscreenVideoView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.CircleImageView;

public class CreatorBioActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Becomes null after unbind; that null is how a second unbind is detected.
   */
  private CreatorBioActivity target;

  /**
   * Kept so unbind can remove the listener it set.
   */
  private View networkSettingsButton;

  @UiThread
  public CreatorBioActivity_ViewBinding(CreatorBioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatorBioActivity_ViewBinding(final CreatorBioActivity target, View source) {
    // Base-class views are bound before this class's fields.
    super(target, source);

    this.target = target;

    // Each lookup fails if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.creatorImageView = Utils.findRequiredViewAsType(source, R.id.creator_image_view, "field 'creatorImageView'", CircleImageView.class);
    target.creatorNameView = Utils.findRequiredViewAsType(source, R.id.creator_name_view, "field 'creatorNameView'", TextView.class);
    target.creatorBioText = Utils.findRequiredViewAsType(source, R.id.creator_bio_text, "field 'creatorBioText'", TextView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.creatorImageTextContainer = Utils.findRequiredViewAsType(source, R.id.creator_image_text_container, "field 'creatorImageTextContainer'", LinearLayout.class);
    target.mainScrollView = Utils.findRequiredViewAsType(source, R.id.main_scroll_view, "field 'mainScrollView'", ScrollView.class);
    target.fullscreenVideoView = Utils.findRequiredViewAsType(source, R.id.fullscreen_video_view, "field 'fullscreenVideoView'", FullscreenVideoView.class);
    networkSettingsButton = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    // The debouncing listener drops repeated clicks that arrive in quick succession, so
    // onViewClicked does not run twice for one tap.
    networkSettingsButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CreatorBioActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.creatorImageView = null;
    target.creatorNameView = null;
    target.creatorBioText = null;
    target.noInternetLayout = null;
    target.mainContainer = null;
    target.creatorImageTextContainer = null;
    target.mainScrollView = null;
    target.fullscreenVideoView = null;

    // The listener is detached before the reference is dropped, so the button no longer points
    // back at the activity.
    networkSettingsButton.setOnClickListener(null);
    networkSettingsButton = null;

    super.unbind();
  }
}
