/*
 * ButterKnife binding for VideoActivity's video view. Base-class fields are bound first through
 * BaseActivity_ViewBinding, and unbind clears the field and then calls the base unbind. A second
 * unbind throws.
 */
package com.mivenix.android.activity;

import android.support.annotation.UiThread;
import android.view.View;

import bg.devlabs.fullscreenvideoview.FullscreenVideoView;

import butterknife.internal.Utils;

import com.mivenix.android.R;

public class VideoActivity_ViewBinding extends BaseActivity_ViewBinding {
    private VideoActivity target;

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target, View source) {
        super(target, source);

        this.target = target;

        // Fails at bind time if activity_video has no view with this id, or if that view is not a
        // FullscreenVideoView.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.fullscreen_video_view, "field 'videoView'", FullscreenVideoView.class);
    }

    @Override
    public void unbind() {
        VideoActivity target = this.target;
        // Guards against clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoView = null;

        super.unbind();
    }
}
