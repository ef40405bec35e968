/*
 * Butter Knife binding for BundleActivity. It finds each annotated view in the source by id, casts
 * it to the field's type and assigns it to the activity. It also routes buy-button clicks to
 * onClick through a debouncing listener. unbind reverses all of this and can succeed only once.
 */
package com.mivenix.android.activity.bundle;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;

public class BundleActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BundleActivity target;

  private View buyButtonView;

  @UiThread
  public BundleActivity_ViewBinding(BundleActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BundleActivity_ViewBinding(final BundleActivity target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    target.numberOfBooksTextView = Utils.findRequiredViewAsType(source, R.id.number_of_books_text_view, "field 'numberOfBooksTextView'", TextView.class);
    target.bundleImagesRecyclerView = Utils.findRequiredViewAsType(source, R.id.bundle_images_recycler_view, "field 'bundleImagesRecyclerView'", RecyclerView.class);
    target.bundleTitle = Utils.findRequiredViewAsType(source, R.id.bundle_title, "field 'bundleTitle'", FontTextView.class);
    target.languagesTextView = Utils.findRequiredViewAsType(source, R.id.languages_text_view, "field 'languagesTextView'", TextView.class);
    View view;
    // The buy button is looked up separately because both a field and a click method depend on it.
    view = Utils.findRequiredView(source, R.id.buy_button, "field 'buyButton' and method 'onClick'");
    target.buyButton = Utils.castView(view, R.id.buy_button, "field 'buyButton'", ColoredButton.class);
    // Kept so that unbind can remove the click listener later.
    buyButtonView = view;
    // DebouncingOnClickListener drops extra clicks that arrive before its reset is posted on the
    // main thread, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    target.alsoLikeRecyclerView = Utils.findRequiredViewAsType(source, R.id.also_like_recycler_view, "field 'alsoLikeRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BundleActivity target = this.target;
    // A second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.noInternetLayout = null;
    target.numberOfBooksTextView = null;
    target.bundleImagesRecyclerView = null;
    target.bundleTitle = null;
    target.languagesTextView = null;
    target.buyButton = null;
    target.descriptionTextView = null;
    target.alsoLikeRecyclerView = null;

    // Removing the listener drops its reference to the activity, which the anonymous listener
    // holds through target.
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;

    super.unbind();
  }
}
