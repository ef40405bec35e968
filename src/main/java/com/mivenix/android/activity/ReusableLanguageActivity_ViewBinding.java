/*
 * Binds the views of a ReusableLanguageActivity's layout to that activity's fields, and later
 * clears them. The constructor searches under a source view for each view id and casts the result
 * to the field's type. The one-argument form uses the window's decor view as that source. unbind
 * nulls every field this class set and then hands off to the parent binding, so construction has
 * to come before unbind, and unbind can run only once.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mivenix.android.R;

public class ReusableLanguageActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ReusableLanguageActivity target;

  @UiThread
  public ReusableLanguageActivity_ViewBinding(ReusableLanguageActivity target) {
    // The decor view is the root of the whole window, so any view id in the activity's layout can
    // be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReusableLanguageActivity_ViewBinding(ReusableLanguageActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup requires the view to exist and have the given type, and the quoted text names
    // the field in the error if it does not.
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", AppCompatImageView.class);
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.question_text_view, "field 'questionTextView'", TextView.class);
    target.languageRadioGroup = Utils.findRequiredViewAsType(source, R.id.language_radio_group, "field 'languageRadioGroup'", RadioGroup.class);
    target.inactiveRadioGroup = Utils.findRequiredViewAsType(source, R.id.inactive_radio_group, "field 'inactiveRadioGroup'", RadioGroup.class);
    target.nextDoneButton = Utils.findRequiredViewAsType(source, R.id.next_done_button, "field 'nextDoneButton'", Button.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", RelativeLayout.class);
    target.backArrowButton = Utils.findRequiredViewAsType(source, R.id.back_arrow_button, "field 'backArrowButton'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    ReusableLanguageActivity target = this.target;
    // The first unbind sets target to null, so a second call lands here and throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoImage = null;
    target.questionTextView = null;
    target.languageRadioGroup = null;
    target.inactiveRadioGroup = null;
    target.nextDoneButton = null;
    target.buttonLayout = null;
    target.backArrowButton = null;

    // The parent's fields are released only after this subclass has cleared its own.
    super.unbind();
  }
}
