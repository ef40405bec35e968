// Stand-in for FullscreenVideoView (bg.devlabs): a FrameLayout holding the platform VideoView with
// media controls; videoUrl sets the source and enableAutoStart starts playback once it is prepared.
package bg.devlabs.fullscreenvideoview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class FullscreenVideoView extends FrameLayout {
    private final VideoView videoView;
    private boolean autoStart;

    public FullscreenVideoView(Context context) {
        this(context, null);
    }

    public FullscreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (autoStart) {
                videoView.start();
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public Builder videoUrl(String url) {
        videoView.setVideoURI(Uri.parse(url));
        return new Builder();
    }

    /**
     * Options for the video just set.
     */
    public class Builder {
        public Builder enableAutoStart() {
            autoStart = true;
            return this;
        }
    }
}
