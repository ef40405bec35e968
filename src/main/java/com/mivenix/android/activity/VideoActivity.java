/*
 * Plays one video full screen: the path and title arrive as intent extras, the title goes on the
 * action bar and playback starts automatically. attachBaseContext passes the incoming context
 * through AudioServiceActivityLeak.preventLeakOf before the activity uses it.
 */
package com.mivenix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import bg.devlabs.fullscreenvideoview.FullscreenVideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.video.AudioServiceActivityLeak;

public class VideoActivity extends BaseActivity {
    @BindView(R.id.fullscreen_video_view)
    FullscreenVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The keys "videoPath" and "title" must match the ones the caller put into the Intent; a
        // missing extra gives null.
        String videoPath = intent.getStringExtra("videoPath");
        String videoTitle = intent.getStringExtra("title");

        getSupportActionBar().setTitle(videoTitle);
        videoView
                .videoUrl(videoPath)
                .enableAutoStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before super, so every later context use by the activity goes through
        // the returned context.
        super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
    }
}
