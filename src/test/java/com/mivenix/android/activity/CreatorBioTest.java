package com.mivenix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.mivenix.android.R;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.activity.title.TitleScreen;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.ui.fragments.main.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatorBioTest {

    @Before
    public void setUp() {
        AppHost.startApi();
    }

    @After
    public void tearDown() {
        AppHost.stopApi();
    }

    @Test
    public void creatorLinkShowsTheBioAndPlaysItsVideo() throws Exception {
        TitleActivity title = TitleScreen.fromHome(0);
        TitleScreen.tapLink(title.findViewById(R.id.creator_text_view), "Ana Ruiz");
        // The link tap starts the bio screen, and follow returns that started activity, so the
        // cast below fails if the link led anywhere else.
        Activity next = AppHost.follow(1500);

        CreatorBioActivity bio = (CreatorBioActivity) next;
        assertEquals("Ana Ruiz", bio.creatorNameView.getText().toString());
        assertTrue(bio.creatorBioText.getText().toString().startsWith("Ana Ruiz draws stories about the sea"));
        assertEquals(View.VISIBLE, bio.fullscreenVideoView.getVisibility());
        VideoView video = (VideoView) bio.fullscreenVideoView.getChildAt(0);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith("creator_video.mp4"));
        // Robolectric never prepares media, so the test fires the prepared callback itself; the
        // screen's listener must then start playback, which the shadow records as START.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void creatorWithoutVideoHasNoPlayerAndAnUnknownOneShowsTheOfflineScreen() throws Exception {
        CreatorBioActivity leo = open("c_leo");
        assertEquals("Léo Martin", leo.creatorNameView.getText().toString());
        assertEquals(View.GONE, leo.fullscreenVideoView.getVisibility());

        CreatorBioActivity unknown = open("c_nobody");
        assertEquals(View.VISIBLE, unknown.noInternetLayout.getVisibility());
        assertEquals(View.GONE, unknown.mainScrollView.getVisibility());
    }

    private static CreatorBioActivity open(String key) throws ClassNotFoundException {
        MainScreen.passFirstRun();
        Activity bio = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CreatorBioActivity.class)
                .putExtra("key", key));
        AppHost.settle(1500);
        return (CreatorBioActivity) bio;
    }
}
