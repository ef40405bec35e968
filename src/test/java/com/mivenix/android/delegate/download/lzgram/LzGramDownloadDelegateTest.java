package com.mivenix.android.delegate.download.lzgram;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.VideoActivity;
import com.mivenix.android.activity.comicreader.bottom_sheet.BubbleSheetHost;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.ui.fragments.LzGramsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LzGramDownloadDelegateTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void tappingAnLzGramDownloadsItThenPlaysIt() throws Exception {
        // The calls run in this order: prepare, sign in, create one lz-gram, then launch the main
        // screen and open its lz-grams tab. The keys returned name the expected video file.
        BubbleSheetHost.prepare();
        BubbleSheetHost.signIn();
        List<String> keys = BubbleSheetHost.makeLzGrams(1, false);
        MainActivity main = BubbleSheetHost.launchMain();
        LzGramsFragment lzGrams = BubbleSheetHost.openLzGramsTab(main);
        RecyclerView list = lzGrams.getView().findViewById(R.id.recycler_view);
        // The list fills in after a network load, so the test waits until position 0 has a bound
        // view holder before tapping it.
        BubbleSheetHost.settleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);

        // The first tap asks for storage; once allowed, the next tap downloads.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_view).performClick();
        BubbleSheetHost.tapPositive();
        // Confirms that the runtime request is for write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        BubbleSheetHost.grantRequestedPermission(main);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_view).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow below can still take it and
        // start the player.
        BubbleSheetHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                10000);

        // The download is stored as the lz-gram's key plus ".mp4".
        File video = new File(IOUtils.getLzGramExternalDir(), keys.get(0) + ".mp4");
        assertTrue(video.length() > 0);
        Activity player = AppHost.follow(300);
        assertTrue(player instanceof VideoActivity);
        // The player's view has no known id here, so the decor view tree is searched for it.
        VideoView videoView = findVideoView(player.getWindow().getDecorView());
        // The player must be pointed at the downloaded file's path, not at a remote address.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoURIString());
    }

    /**
     * Searches depth-first in child order and returns the first VideoView found, or null when the
     * tree holds none.
     */
    private static VideoView findVideoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
