/*
 * Binds the library fragment's list, progress, no-internet, empty-library and sign-in views from
 * the inflated layout and assigns them to the fragment's fields. The sign-in and create-account
 * buttons share the fragment's onClick(View), and the network-settings button calls onViewClicked;
 * all three use debounced listeners. unbind() clears every field, detaches the three listeners and
 * can run only once.
 */
package com.mivenix.android.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.button.ColoredButton;

public class LibraryFragment_ViewBinding implements Unbinder {
  private LibraryFragment target;

  /**
   * The three clickable views are kept so unbind() can detach their listeners, including the
   * network-settings button, which has no field on the fragment.
   */
  private View view2131296631;

  private View view2131296368;

  private View view2131296609;

  @UiThread
  public LibraryFragment_ViewBinding(final LibraryFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBarContainer = Utils.findRequiredViewAsType(source, R.id.progress_bar_container, "field 'progressBarContainer'", RelativeLayout.class);
    target.progressBarTitle = Utils.findRequiredViewAsType(source, R.id.progress_bar_title, "field 'progressBarTitle'", TextView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    target.noInternetTitle = Utils.findRequiredViewAsType(source, R.id.no_internet_title, "field 'noInternetTitle'", TextView.class);
    target.noInternetDescription = Utils.findRequiredViewAsType(source, R.id.no_internet_description, "field 'noInternetDescription'", TextView.class);
    target.emptyLibLayout = Utils.findRequiredViewAsType(source, R.id.empty_lib_layout, "field 'emptyLibLayout'", LinearLayout.class);
    target.notLoggedLayout = Utils.findRequiredViewAsType(source, R.id.not_logged_layout, "field 'notLoggedLayout'", LinearLayout.class);
    target.loginTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'loginTitle'", TextView.class);
    // A missing view with this id makes binding fail; the message names both the field and the
    // handler that need it.
    view = Utils.findRequiredView(source, R.id.open_sign_in_button, "field 'openSignInButton' and method 'onClick'");
    target.openSignInButton = Utils.castView(view, R.id.open_sign_in_button, "field 'openSignInButton'", ColoredButton.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onClick can switch on its id; the create-account
        // listener below does the same.
        target.onClick(p0);
      }
    });
    target.notAMemberTextView = Utils.findRequiredViewAsType(source, R.id.not_a_member_text_view, "field 'notAMemberTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'onClick'");
    target.createAccountButton = Utils.castView(view, R.id.create_account_button, "field 'createAccountButton'", Button.class);
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound only for its click, so the fragment holds no field for this button.
    view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    view2131296609 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryFragment target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBarContainer = null;
    target.progressBarTitle = null;
    target.noInternetLayout = null;
    target.noInternetTitle = null;
    target.noInternetDescription = null;
    target.emptyLibLayout = null;
    target.notLoggedLayout = null;
    target.loginTitle = null;
    target.openSignInButton = null;
    target.notAMemberTextView = null;
    target.createAccountButton = null;

    // Clearing the listeners drops the anonymous callbacks, which each hold the fragment.
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296609.setOnClickListener(null);
    view2131296609 = null;
  }
}
