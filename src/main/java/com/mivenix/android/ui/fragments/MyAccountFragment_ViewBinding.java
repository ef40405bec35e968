/*
 * Binds MyAccountFragment's view fields and click handling to an inflated layout. The constructor
 * looks up each view by id, casts it to the field's type and stores it in the fragment's
 * package-visible fields. Eight clickable views get a debouncing listener that forwards to the
 * fragment's onClick. Those views are also kept here so unbind can detach their listeners. unbind
 * clears the target, nulls every bound field and removes the listeners, and calling it a second
 * time throws.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;

public class MyAccountFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private MyAccountFragment target;

  /**
   * These view references are kept only so unbind can remove the click listeners.
   */
  private View openSignInButtonView;

  private View myProfileButtonView;

  private View myPurchasesButtonView;

  private View favoriteGenresButtonView;

  private View signOutButtonView;

  private View createAccountButtonView;

  /**
   * The parental-controls row has no field in the fragment, so its view is held only here.
   */
  private View parentalControlsButtonView;

  private View notebookButtonView;

  @UiThread
  public MyAccountFragment_ViewBinding(final MyAccountFragment target, View source) {
    this.target = target;

    // Reused for each clickable view before it is stored in its own field.
    View view;
    target.notLoggedLayout = Utils.findRequiredViewAsType(source, R.id.not_logged_layout, "field 'notLoggedLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.open_sign_in_button, "field 'openSignInButton' and method 'onClick'");
    target.openSignInButton = Utils.castView(view, R.id.open_sign_in_button, "field 'openSignInButton'", ColoredButton.class);
    openSignInButtonView = view;
    // The debouncing listener drops a second click that arrives right after the first, on top of
    // the fragment's own setClickable guards.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", ScrollView.class);
    target.parentalControlsTitle = Utils.findRequiredViewAsType(source, R.id.parental_controls_title, "field 'parentalControlsTitle'", FontTextView.class);
    // Assigned to the fragment's public field, which the fragment then passes to
    // ParentalControlsDelegate.
    target.parentalControlSwitch = Utils.findRequiredViewAsType(source, R.id.parental_controls_switch, "field 'parentalControlSwitch'", SwitchCompat.class);
    target.parentalControlsDescription = Utils.findRequiredViewAsType(source, R.id.parental_controls_description, "field 'parentalControlsDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_profile_button, "field 'myProfileButton' and method 'onClick'");
    target.myProfileButton = Utils.castView(view, R.id.my_profile_button, "field 'myProfileButton'", RelativeLayout.class);
    myProfileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.myProfileTitle = Utils.findRequiredViewAsType(source, R.id.my_profile_title, "field 'myProfileTitle'", FontTextView.class);
    target.myProfileDescription = Utils.findRequiredViewAsType(source, R.id.my_profile_description, "field 'myProfileDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_purchases_button, "field 'myPurchasesButton' and method 'onClick'");
    target.myPurchasesButton = Utils.castView(view, R.id.my_purchases_button, "field 'myPurchasesButton'", RelativeLayout.class);
    myPurchasesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.myPurchasesTitle = Utils.findRequiredViewAsType(source, R.id.my_purchases_title, "field 'myPurchasesTitle'", FontTextView.class);
    target.myPurchasesDescription = Utils.findRequiredViewAsType(source, R.id.my_purchases_description, "field 'myPurchasesDescription'", TextView.class);
    target.myPurchasesCartImageView = Utils.findRequiredViewAsType(source, R.id.my_purchases_cart_image_view, "field 'myPurchasesCartImageView'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.favorite_genres_button, "field 'favoriteGenresButton' and method 'onClick'");
    target.favoriteGenresButton = Utils.castView(view, R.id.favorite_genres_button, "field 'favoriteGenresButton'", RelativeLayout.class);
    favoriteGenresButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.favoriteGenresTitle = Utils.findRequiredViewAsType(source, R.id.favorite_genres_title, "field 'favoriteGenresTitle'", FontTextView.class);
    target.favoriteGenresDescription = Utils.findRequiredViewAsType(source, R.id.favorite_genres_description, "field 'favoriteGenresDescription'", TextView.class);
    target.myNotebookTitle = Utils.findRequiredViewAsType(source, R.id.my_notebook_title, "field 'myNotebookTitle'", FontTextView.class);
    target.myNotebookDescription = Utils.findRequiredViewAsType(source, R.id.my_notebook_description, "field 'myNotebookDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sign_out_button, "field 'signOutButton' and method 'onClick'");
    target.signOutButton = Utils.castView(view, R.id.sign_out_button, "field 'signOutButton'", RelativeLayout.class);
    signOutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.signOutTitle = Utils.findRequiredViewAsType(source, R.id.sign_out_title, "field 'signOutTitle'", FontTextView.class);
    target.signOutDescription = Utils.findRequiredViewAsType(source, R.id.sign_out_description, "field 'signOutDescription'", TextView.class);
    target.versionView = Utils.findRequiredViewAsType(source, R.id.version_view, "field 'versionView'", TextView.class);
    target.loginTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'loginTitle'", TextView.class);
    target.notAMemberTextView = Utils.findRequiredViewAsType(source, R.id.not_a_member_text_view, "field 'notAMemberTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'onClick'");
    target.createAccountButton = Utils.castView(view, R.id.create_account_button, "field 'createAccountButton'", Button.class);
    createAccountButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only the onClick method is bound for this id, with no fragment field.
    view = Utils.findRequiredView(source, R.id.parental_controls_button, "method 'onClick'");
    parentalControlsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Like the parental-controls row, the notebook row gets a listener only; the fragment binds
    // just its title and description.
    view = Utils.findRequiredView(source, R.id.notebook_button, "method 'onClick'");
    notebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountFragment target = this.target;
    // A second unbind call fails here instead of touching views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so a later unbind call reaches the check
    // above and throws.
    this.target = null;

    // Nulling the fields lets the view tree be released after onDestroyView while the fragment
    // instance lives on.
    target.notLoggedLayout = null;
    target.openSignInButton = null;
    target.mainContent = null;
    target.parentalControlsTitle = null;
    target.parentalControlSwitch = null;
    target.parentalControlsDescription = null;
    target.myProfileButton = null;
    target.myProfileTitle = null;
    target.myProfileDescription = null;
    target.myPurchasesButton = null;
    target.myPurchasesTitle = null;
    target.myPurchasesDescription = null;
    target.myPurchasesCartImageView = null;
    target.favoriteGenresButton = null;
    target.favoriteGenresTitle = null;
    target.favoriteGenresDescription = null;
    target.myNotebookTitle = null;
    target.myNotebookDescription = null;
    target.signOutButton = null;
    target.signOutTitle = null;
    target.signOutDescription = null;
    target.versionView = null;
    target.loginTitle = null;
    target.notAMemberTextView = null;
    target.createAccountButton = null;

    // Listeners are removed before the views are dropped so a late click cannot reach the
    // fragment's onClick with null fields.
    openSignInButtonView.setOnClickListener(null);
    openSignInButtonView = null;
    myProfileButtonView.setOnClickListener(null);
    myProfileButtonView = null;
    myPurchasesButtonView.setOnClickListener(null);
    myPurchasesButtonView = null;
    favoriteGenresButtonView.setOnClickListener(null);
    favoriteGenresButtonView = null;
    signOutButtonView.setOnClickListener(null);
    signOutButtonView = null;
    createAccountButtonView.setOnClickListener(null);
    createAccountButtonView = null;
    parentalControlsButtonView.setOnClickListener(null);
    parentalControlsButtonView = null;
    notebookButtonView.setOnClickListener(null);
    notebookButtonView = null;
  }
}
