/*
 * Connects LoginActivity's fields to views found under the given root, failing when a required
 * view is missing or has the wrong type. It routes clicks on both buttons to LoginActivity.onClick
 * through debouncing listeners. unbind undoes this: it clears the fields and listeners, then lets
 * the base binding unbind.
 */
package com.mivenix.android.ui.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.HintEditText;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View signInButtonView;

  private View forgottenPassButtonView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // This form binds against the window's decor view, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'onClick'");
    target.signInButton = Utils.castView(view, R.id.sign_in_button, "field 'signInButton'", ColoredButton.class);
    // The raw view is kept so that unbind can remove its click listener.
    signInButtonView = view;
    // DebouncingOnClickListener ignores a rapid repeat click, so a double tap does not start two
    // logins or two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgotten_pass_button, "field 'forgottenPassButton' and method 'onClick'");
    target.forgottenPassButton = Utils.castView(view, R.id.forgotten_pass_button, "field 'forgottenPassButton'", Button.class);
    forgottenPassButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.usernameView = Utils.findRequiredViewAsType(source, R.id.username_view, "field 'usernameView'", HintEditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.password_view, "field 'passwordView'", HintEditText.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.backgroundLayout = Utils.findRequiredViewAsType(source, R.id.background_layout, "field 'backgroundLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Calling unbind a second time fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signInButton = null;
    target.forgottenPassButton = null;
    target.usernameView = null;
    target.passwordView = null;
    target.parentView = null;
    target.backgroundLayout = null;

    signInButtonView.setOnClickListener(null);
    signInButtonView = null;
    forgottenPassButtonView.setOnClickListener(null);
    forgottenPassButtonView = null;

    // The base binding is released last, after this class has dropped its own references.
    super.unbind();
  }
}
