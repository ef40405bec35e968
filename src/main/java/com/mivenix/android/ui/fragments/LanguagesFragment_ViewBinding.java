/*
 * Looks up the update button and the native and learning language fields in an inflated layout,
 * assigns them to the fragment, and routes debounced clicks on the button to the fragment's update
 * handler. The constructor runs once per inflated view on the UI thread, and unbind() reverses
 * every assignment and detaches the click listener.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;

public class LanguagesFragment_ViewBinding implements Unbinder {
  private LanguagesFragment target;

  /**
   * Keeps the clicked view after binding so unbind() can remove its listener, because the
   * fragment's field is set to null first.
   */
  private View view2131296805;

  @UiThread
  public LanguagesFragment_ViewBinding(final LanguagesFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'onUpdateButtonClick'");
    target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", ColoredButton.class);
    view2131296805 = view;
    // DebouncingOnClickListener drops taps that follow too closely on one already handled, so a
    // rapid double tap calls onUpdateButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateButtonClick();
      }
    });
    target.nativeLanguageView = Utils.findRequiredViewAsType(source, R.id.native_language_view, "field 'nativeLanguageView'", AutoCompleteTextView.class);
    target.learningLanguageView = Utils.findRequiredViewAsType(source, R.id.learning_language_view, "field 'learningLanguageView'", AutoCompleteTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguagesFragment target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateButton = null;
    target.nativeLanguageView = null;
    target.learningLanguageView = null;

    view2131296805.setOnClickListener(null);
    view2131296805 = null;
  }
}
