/*
 * Shows a full-window overlay while a demo comic downloads, then opens a reader on it. The
 * constructor inflates a layout into a new FrameLayout attached to the activity's main container,
 * binds the views and loads the cover image. If the title's file is already in the demo folder, it
 * opens the reader at once. Otherwise it empties that folder and starts a download after a Wi-Fi
 * check. During the download this object subscribes to the shared ComicDownloadDelegate under two
 * roles, and its callbacks update a progress bar, a percent text and a remaining-time text.
 * Finishing, stopping or cancelling fades the overlay out and detaches it.
 */
package com.mivenix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenix.android.DeviceController;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.IntentExtra;
import com.mivenix.android.activity.comicreader.ui.DemoComicReaderActivity;
import com.mivenix.android.delegate.download.comic.AdapterSubscriber;
import com.mivenix.android.delegate.download.comic.ComicActivitySubscriber;
import com.mivenix.android.delegate.download.comic.ComicDownloadDelegate;
import com.mivenix.android.model.DemoTitle;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.image.LoadableImageView;
import com.mivenix.android.util.DelayUtils;
import com.mivenix.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * View created to show downloading demo comic.
 */

public final class DemoTitleView
        implements AdapterSubscriber,
        ComicActivitySubscriber {

    /**
     * Several methods cast this to BaseActivity or BaseActivityPresenter, so the activity passed
     * in must be both or a ClassCastException follows.
     */
    private Activity activity;
    private DemoTitle demoTitle;
    private ColoredButton cancelButton;
    private LoadableImageView imageView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    private RelativeLayout darkOverlayView;

    private FrameLayout container;
    private TextView remainingTimeView;
    private View parentView;

    /**
     * Construction alone does all the work: inflating, binding, and then either opening the reader
     * or starting a download.
     */
    public DemoTitleView(Activity activity, DemoTitle demoTitle) {
        this.activity = activity;
        this.container = new FrameLayout(activity);
        this.demoTitle = demoTitle;
        this.initialize(demoTitle.getImageUrl());
    }

    private void initialize(String imageUrl) {
        Window window = activity.getWindow();
        if (window != null) {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            if (decorView != null) {
                // The decor view must contain R.id.main_container, because bindViews below reads
                // parentView, which only addParentView sets.
                ViewGroup mainContainerView = (ViewGroup) decorView.findViewById(R.id.main_container);
                if (mainContainerView != null) {
                    mainContainerView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addParentView(activity);
                }
            }
        }

        // Starts gone and fully transparent so that show() can fade it in from alpha 0 to 1.
        container.setVisibility(View.GONE);
        container.setAlpha(0f);
        bindViews();
        imageView.load(imageUrl, false);
        setupCancelButton();
        String folderPath = IOUtils.getComicDemoDir(imageView.getContext()).getAbsolutePath();
        // A title counts as ready when a file keyed by its title key exists in the demo folder; in
        // that case no overlay is shown and no download is made.
        if (IOUtils.isFileDownloaded(folderPath, demoTitle.getTitleKey())) {
            openComicReader();
        } else {
            // Whatever else is in the demo folder is deleted first, so the new download starts in
            // an emptied folder.
            if (!IOUtils.isDirectoryEmpty(IOUtils.getComicDemoDir(activity).getAbsolutePath())) {
                IOUtils.deleteDirectoryContent(IOUtils.getComicDemoDir(activity));
            }
            Context context = imageView.getContext();
            checkWifiDownload(context);
        }
    }

    private void openComicReader() {
        // Three extras: the title key, an encrypted flag that is always "true", and the start page
        // as text; for example, start page 5 becomes "5".
        List<IntentExtra> extras = new ArrayList<>(3);
        extras.add(new IntentExtra("title_key", demoTitle.getTitleKey()));
        extras.add(new IntentExtra("is_encrypted", String.valueOf(true)));
        extras.add(new IntentExtra("last_page", String.valueOf(demoTitle.getStartPage())));
        ((BaseActivity) activity).startActivityWithExtras(DemoComicReaderActivity.class, extras);
    }

    private void checkWifiDownload(Context context) {
        // The presenter returns the current connection status. On Wi-Fi the download starts just
        // below. For any other status, this lambda is the only route to startDownload, and it runs
        // whenever the presenter invokes it. The lambda returns false.
        DeviceController.ConnectionStatus connectionStatus = ((BaseActivityPresenter) activity).checkWifiAndAskDetailed(message -> {
            startDownload(context);
            return false;
        });
        if (connectionStatus == DeviceController.ConnectionStatus.WI_FI) {
            startDownload(context);
        }
    }

    private void startDownload(Context context) {
        // The overlay is shown and both subscriptions are registered before the download is
        // requested, so callbacks from its very start reach visible views.
        show();
        subscribeToDelegate();
        ComicDownloadDelegate.getInstance().downloadComicFile(context, demoTitle.getDownloadUrl(), IOUtils.getComicDemoDir(context), demoTitle.getTitleKey());
    }

    private void subscribeToDelegate() {
        // The casts select which subscribe overload, and so which role, each registration uses.
        ComicDownloadDelegate.getInstance().subscribe((AdapterSubscriber) this);
        ComicDownloadDelegate.getInstance().subscribe((ComicActivitySubscriber) this);
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(view -> {
            // While a download runs, the user is asked to confirm. Only a positive answer calls
            // onDestroy on the delegate before fading out. With no active download, it fades out
            // at once.
            if (ComicDownloadDelegate.getInstance().isDownloading()) {
                ((BaseActivity) activity).showAskDialog(R.string.active_download, R.string.stop_downloading_question, R.string.yes, R.string.dismiss,
                        (dialog, which) -> {
                            ComicDownloadDelegate.getInstance().onDestroy();
                            dismiss();
                        });
            } else {
                dismiss();
            }
        });
    }

    private void bindViews() {
        imageView = (LoadableImageView) parentView.findViewById(R.id.image_view);
        cancelButton = (ColoredButton) parentView.findViewById(R.id.cancel_button);
        progressTextView = (TextView) parentView.findViewById(R.id.progress_text_view);
        progressBar = (ProgressBar) parentView.findViewById(R.id.content_progress_bar);
        darkOverlayView = (RelativeLayout) parentView.findViewById(R.id.dark_overlay_view);
        remainingTimeView = (TextView) parentView.findViewById(R.id.time_remaining_view);
    }

    private void addParentView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        parentView = inflater.inflate(R.layout.demo_title, container, false);
        parentView.setClickable(true);
        container.addView(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void dismiss() {
        // Fades to alpha 0 over the medium animation time, then removes the container from its
        // parent in onAnimationEnd. The instanceof check skips a view that has no ViewGroup
        // parent.
        ViewCompat.animate(container)
                .alpha(0f)
                .setDuration(container.getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setListener(
                        new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                super.onAnimationEnd(view);
                                ViewParent parent = view.getParent();
                                if (parent instanceof ViewGroup) {
                                    ((ViewGroup) parent).removeView(view);
                                }
                            }
                        })
                .start();
    }

    private void show() {
        // The overlay and container become visible before the fade-in, since an alpha animation on
        // a GONE view would not show.
        darkOverlayView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        ViewCompat.animate(container)
                .alpha(1f)
                .setDuration(container.getResources().getInteger(android.R.integer.config_longAnimTime))
                .start();
    }

    private void updateProgressBar(int progress) {
        progressBar.setProgress(progress);
        // Progress 0 sets the bar only and leaves the text unchanged. At 100 the text shows
        // "100%", and after DelayUtils runs with 0.5 the bar hides and the text switches to the
        // unzipping string. Any other value, for example 42, shows "42%".
        if (progress != 0) {
            if (progress == 100) {
                progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));
                DelayUtils.delay(0.5f, () -> {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressTextView.setText(activity.getString(R.string.unzipping_dots));
                });
            } else {
                progressBar.setProgress(progress);
                progressTextView.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
        }
    }

    @Override
    public void onDownloadingStopped() {
        dismiss();
    }

    @Override
    public void onProgressChanged(int progress, Long remainingTime) {
        updateProgressBar(progress);
        // The remaining time is reformatted on each progress callback, from the boxed Long passed
        // straight through to TimeUtils.
        String formattedRemainingTime = TimeUtils.getRemainingTimeFormatted(remainingTimeView.getContext(), remainingTime);
        remainingTimeView.setText(formattedRemainingTime);
    }

    @Override
    public void onPreDownload(boolean remote) {

    }

    @Override
    public void onFileDownloaded() {
        // Fades out and opens the reader, which is given the same title key the download was
        // stored under.
        dismiss();
        openComicReader();
    }

    @Override
    public void onFileError(boolean data) {
        ((BaseActivity) activity).showToast(R.string.file_error);
    }

    @Override
    public void onDownloadError(int error, String message) {
        ((BaseActivity) activity).showToast(message);
    }

    @Override
    public void onPostExecute(String filePath, boolean favorite) {

    }


    @Override
    public void onPrepareGetDownloadInfo(boolean favorite) {

    }
}
