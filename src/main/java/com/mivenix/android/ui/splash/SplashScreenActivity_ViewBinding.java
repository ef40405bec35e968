/*
 * Binds SplashScreenActivity's views in ButterKnife's pattern. The constructor looks up three
 * required views by id in a source view, the window decor view by default, and stores them in the
 * activity's fields. `unbind` clears those fields and the target reference, then unbinds the base
 * class.
 */
package com.mivenix.android.ui.splash;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.text.FontTextView;

public class SplashScreenActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SplashScreenActivity target;

  @UiThread
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target) {
    // The decor view is searched, so the content view must already be set, as `onCreate` does
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
    super(target, source);

    this.target = target;

    // A missing view or one of the wrong type throws, naming the field in the message.
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", AppCompatImageView.class);
    target.manImage = Utils.findRequiredViewAsType(source, R.id.man_image, "field 'manImage'", AppCompatImageView.class);
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.version_text_view, "field 'versionTextView'", FontTextView.class);
  }

  @Override
  public void unbind() {
    SplashScreenActivity target = this.target;
    // A second `unbind` throws IllegalStateException because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImage = null;
    target.manImage = null;
    target.versionTextView = null;

    super.unbind();
  }
}
