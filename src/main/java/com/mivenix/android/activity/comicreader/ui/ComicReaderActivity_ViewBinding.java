/*
 * Binds the comic reader's views after inflation and clears them again at teardown. The
 * one-argument constructor takes the window's decor view as the lookup root and delegates to the
 * two-argument one. That constructor first runs the base binding, then looks up five required
 * views by id and stores them in the activity's fields. unbind reverses this by nulling those
 * fields before handing over to the base unbind.
 */
package com.mivenix.android.activity.comicreader.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity_ViewBinding;
import com.mivenix.android.activity.comicreader.ComicViewPager;
import com.mivenix.android.activity.comicreader.DarkOverlayView;
import com.mivenix.android.activity.comicreader.bottom_sheet.BottomSheetView;
import com.mivenix.android.activity.comicreader.bottom_sheet.ResultBottomSheet;

public class ComicReaderActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ComicReaderActivity target;

  @UiThread
  public ComicReaderActivity_ViewBinding(ComicReaderActivity target) {
    // With the decor view as root, any view in the activity's window can be found by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComicReaderActivity_ViewBinding(ComicReaderActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails if the id is absent or the view is not of the requested class, and the
    // quoted field name labels that failure.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ComicViewPager.class);
    target.bottomSheetView = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_view, "field 'bottomSheetView'", BottomSheetView.class);
    target.resultBottomSheet = Utils.findRequiredViewAsType(source, R.id.result_bottom_sheet, "field 'resultBottomSheet'", ResultBottomSheet.class);
    target.darkOverlayView = Utils.findRequiredViewAsType(source, R.id.dark_overlay_view, "field 'darkOverlayView'", DarkOverlayView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ComicReaderActivity target = this.target;
    // A second unbind finds target already null and throws, so unbinding can happen only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference to the activity before clearing the activity's fields.
    this.target = null;

    target.viewPager = null;
    target.bottomSheetView = null;
    target.resultBottomSheet = null;
    target.darkOverlayView = null;
    target.container = null;

    super.unbind();
  }
}
