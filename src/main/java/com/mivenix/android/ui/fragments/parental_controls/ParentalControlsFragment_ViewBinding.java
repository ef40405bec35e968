/*
 * Connects ParentalControlsFragment to its inflated layout. It finds the title, description and
 * two button views in the source view and assigns them to the fragment's package-visible fields.
 * It also routes clicks on both buttons to the fragment's onViewClicked. The required lookups fail
 * with the quoted field description if an id is missing or the view has the wrong type. unbind
 * undoes all of this exactly once.
 */
package com.mivenix.android.ui.fragments.parental_controls;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;

public class ParentalControlsFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and that null is how a second unbind is detected.
   */
  private ParentalControlsFragment target;

  /**
   * The button views are kept so that unbind can remove their listeners after the fragment fields
   * are cleared.
   */
  private View viewCreateAccountButton;

  private View viewLaterButton;

  @UiThread
  public ParentalControlsFragment_ViewBinding(final ParentalControlsFragment target,
      View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", FontTextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'onViewClicked'");
    target.createAccountButton = Utils.castView(view, R.id.create_account_button, "field 'createAccountButton'", ColoredButton.class);
    viewCreateAccountButton = view;
    // ButterKnife's debouncing listener ignores a rapid repeat click until the current one has
    // been handled, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.later_button, "field 'laterButton' and method 'onViewClicked'");
    target.laterButton = Utils.castView(view, R.id.later_button, "field 'laterButton'", ColoredButton.class);
    viewLaterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ParentalControlsFragment target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.descriptionTextView = null;
    target.createAccountButton = null;
    target.laterButton = null;

    // Removing the listeners drops the references from the views back to the fragment.
    viewCreateAccountButton.setOnClickListener(null);
    viewCreateAccountButton = null;
    viewLaterButton.setOnClickListener(null);
    viewLaterButton = null;
  }
}
