/*
 * Looks up the title screen's views in a root view and stores them in the activity's fields,
 * failing when a required id is missing or has the wrong type. The preview, buy and read/download
 * buttons all call one onClick(View), which receives the clicked view to tell them apart. The
 * network settings button calls onViewClicked instead. The four clickable views are also kept
 * here, so unbind can detach their listeners after clearing every activity field.
 */
package com.mivenix.android.activity.title;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.ui.controls.SwipeableViewPager;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.FontTextView;
import com.mivenix.android.ui.controls.text.RibbonTextView;

public class TitleActivity_ViewBinding extends BaseActivity_ViewBinding {
  private TitleActivity target;

  /**
   * The network settings button has no activity field, so this is the only reference kept to it,
   * used to detach its listener.
   */
  private View networkSettingsButtonView;

  private View buyButtonView;

  private View readDownloadButtonView;

  private View previewButtonView;

  @UiThread
  public TitleActivity_ViewBinding(TitleActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TitleActivity_ViewBinding(final TitleActivity target, View source) {
    // The base class binds its own views first; this class then binds the title screen's views.
    super(target, source);

    this.target = target;

    // Reused for each clickable view: it is looked up once as a plain View, cast into the field,
    // then given a listener.
    View view;
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mainViewPager'", SwipeableViewPager.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'titleTextView'", TextView.class);
    target.buyPreviewButtonsLayout = Utils.findRequiredViewAsType(source, R.id.buttons_layout, "field 'buyPreviewButtonsLayout'", LinearLayout.class);
    // The description string appears in the error raised when the id is missing, naming both the
    // field and the method that needed it.
    view = Utils.findRequiredView(source, R.id.preview_button, "field 'previewButton' and method 'onClick'");
    target.previewButton = Utils.castView(view, R.id.preview_button, "field 'previewButton'", ColoredButton.class);
    previewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so the single onClick can branch on which button fired.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_button, "field 'buyButton' and method 'onClick'");
    target.buyButton = Utils.castView(view, R.id.buy_button, "field 'buyButton'", ColoredButton.class);
    buyButtonView = view;
    // Same wiring as the preview button; only the stored view differs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_download_button, "field 'readDownloadButton' and method 'onClick'");
    target.readDownloadButton = Utils.castView(view, R.id.read_download_button, "field 'readDownloadButton'", ColoredButton.class);
    readDownloadButtonView = view;
    // Same wiring again, for the third button that shares onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining views need only a field and get no listener.
    target.darkOverlayView = Utils.findRequiredViewAsType(source, R.id.dark_overlay_view, "field 'darkOverlayView'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.content_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.remainingTimeView = Utils.findRequiredViewAsType(source, R.id.time_remaining_view, "field 'remainingTimeView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    target.languagesTextView = Utils.findRequiredViewAsType(source, R.id.languages_text_view, "field 'languagesTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    target.youMayLikeTextView = Utils.findRequiredViewAsType(source, R.id.you_may_like_text_view, "field 'youMayLikeTextView'", FontTextView.class);
    target.alsoLikeRecyclerView = Utils.findRequiredViewAsType(source, R.id.also_like_recycler_view, "field 'alsoLikeRecyclerView'", RecyclerView.class);
    target.publisherTextView = Utils.findRequiredViewAsType(source, R.id.publisher_text_view, "field 'publisherTextView'", TextView.class);
    target.creatorTextView = Utils.findRequiredViewAsType(source, R.id.creator_text_view, "field 'creatorTextView'", TextView.class);
    target.seriesTextView = Utils.findRequiredViewAsType(source, R.id.series_text_view, "field 'seriesTextView'", TextView.class);
    target.genresTextView = Utils.findRequiredViewAsType(source, R.id.genres_text_view, "field 'genresTextView'", TextView.class);
    target.releasedTextView = Utils.findRequiredViewAsType(source, R.id.released_text_view, "field 'releasedTextView'", TextView.class);
    target.issueTextView = Utils.findRequiredViewAsType(source, R.id.issue_text_view, "field 'issueTextView'", TextView.class);
    target.pagesTextView = Utils.findRequiredViewAsType(source, R.id.pages_text_view, "field 'pagesTextView'", TextView.class);
    target.charactersTextView = Utils.findRequiredViewAsType(source, R.id.characters_text_view, "field 'charactersTextView'", TextView.class);
    target.fullscreenViewPager = Utils.findRequiredViewAsType(source, R.id.fullscreen_view_pager, "field 'fullscreenViewPager'", ViewPager.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_text_view, "field 'progressTextView'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.ribbonTextView = Utils.findRequiredViewAsType(source, R.id.coming_soon_ribbon_view, "field 'ribbonTextView'", RibbonTextView.class);
    // Bound for its click method only, so it is not stored in the activity.
    view = Utils.findRequiredView(source, R.id.network_settings_button, "method 'onViewClicked'");
    networkSettingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TitleActivity target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on the nulled
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared before the fields, so a repeated call hits the check above.
    this.target = null;

    // Every bound activity field is nulled, so the activity no longer refers to views from this
    // layout.
    target.mainViewPager = null;
    target.titleTextView = null;
    target.buyPreviewButtonsLayout = null;
    target.previewButton = null;
    target.buyButton = null;
    target.readDownloadButton = null;
    target.darkOverlayView = null;
    target.progressBar = null;
    target.remainingTimeView = null;
    target.ratingBar = null;
    target.languagesTextView = null;
    target.descriptionTextView = null;
    target.youMayLikeTextView = null;
    target.alsoLikeRecyclerView = null;
    target.publisherTextView = null;
    target.creatorTextView = null;
    target.seriesTextView = null;
    target.genresTextView = null;
    target.releasedTextView = null;
    target.issueTextView = null;
    target.pagesTextView = null;
    target.charactersTextView = null;
    target.fullscreenViewPager = null;
    target.noInternetLayout = null;
    target.container = null;
    target.progressTextView = null;
    target.scrollView = null;
    target.ribbonTextView = null;

    // Each anonymous listener captures the activity; removing them stops the views from calling
    // into it or keeping it reachable.
    previewButtonView.setOnClickListener(null);
    previewButtonView = null;
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    readDownloadButtonView.setOnClickListener(null);
    readDownloadButtonView = null;
    networkSettingsButtonView.setOnClickListener(null);
    networkSettingsButtonView = null;

    // The base class releases its own bindings last, after this class has cleared its own.
    super.unbind();
  }
}
