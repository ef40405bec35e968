package com.mivenix.android.activity.comicreader;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivenix.android.R;
import com.mivenix.android.activity.comicreader.ui.FullComicReaderActivity;
import com.mivenix.android.activity.profile.ProfileActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;
import com.mivenix.android.model.LibraryTitle;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetLibraryRequest;
import com.mivenix.android.storage.IOUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brings a test to the reader of a downloaded title through the app, and touches the reader as a
 * finger would. The app starts past its first-run screens (stored as done), the seeded reader
 * signs in, claims the promo code WELCOME on the profile's promo tab, downloads its title (Market
 * Day, Spanish and English) from the title screen and the app opens FullComicReaderActivity.
 */
public final class ReaderSession {
    public static final String TITLE_KEY = "t_market";
    private static ActivityController<FullComicReaderActivity> controller;
    private static ShadowMediaPlayer player;
    private static final List<DataSource> PLAYED = new ArrayList<>();

    private ReaderSession() {
    }

    public static FullComicReaderActivity open() throws Exception {
        claimTitle();
        return openFromTitleScreen();
    }

    /**
     * Starts the app, signs in and claims the promo code that puts the title into the library.
     */
    public static void claimTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's media player plays every clip for a second.
        PLAYED.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            PLAYED.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            if (player == null) {
                player = shadow;
            }
        });
        AppHost.passFirstRun(true);
        AppHost.launch(1700);
        AppHost.follow(500);
        AppHost.signIn("reader", "reader123");

        ProfileActivity profile = (ProfileActivity) AppHost.start(new Intent(app, ProfileActivity.class));
        waitFor(() -> profile.findViewById(R.id.promo_code_view) != null, 5000);
        ((TextView) profile.findViewById(R.id.promo_code_view)).setText("WELCOME");
        profile.findViewById(R.id.claim_button).performClick();
        String claimed = String.format("%s %s %s", app.getString(R.string.promo_code), "WELCOME",
                app.getString(R.string.claimed_successfully));
        waitFor(() -> ShadowToast.showedToast(claimed), 5000);
        profile.finish();
    }

    /**
     * Opens the title screen and taps its Download (or Read) button; a download over mobile data
     * is confirmed. Returns the reader the app starts.
     */
    public static FullComicReaderActivity openFromTitleScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        TitleActivity title = (TitleActivity) AppHost.start(new Intent(app, TitleActivity.class).putExtra("key", TITLE_KEY));
        TextView read = title.findViewById(R.id.read_download_button);
        waitFor(read::isShown, 5000);
        boolean download = read.getText().toString().equals(app.getString(R.string.download));
        read.performClick();
        if (download) {
            // The stand-in network is mobile data: the app asks before downloading.
            AppHost.settle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        player = null;
        controller = Robolectric.buildActivity(FullComicReaderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        FullComicReaderActivity reader = controller.get();
        ComicViewPager pager = reader.getViewPager();
        waitFor(() -> pager.getImageView() != null && pager.getImageView().isLoaded(), 5000);
        AppHost.settle(300);
        waitFor(pager::isSwipingEnabled, 3000);
        return reader;
    }

    /**
     * Leaves the reader with the back key, as many presses as it takes (a coach mark or the bubble
     * sheet closes first), and lets it be destroyed.
     */
    public static void leave() {
        FullComicReaderActivity reader = controller.get();
        for (int i = 0; i < 4 && !reader.isFinishing(); i++) {
            reader.onBackPressed();
            AppHost.settle(100);
        }
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();
        AppHost.settle(300);
    }

    /**
     * The reader's audio player: the first media player made after the reader started.
     */
    public static ShadowMediaPlayer audio() {
        return player;
    }

    /**
     * Runs the looper until the reader has finished its zoom or swipe and takes gestures again.
     */
    public static void settled(FullComicReaderActivity reader) {
        AppHost.settle(300);
        waitFor(() -> !reader.getZoomAnimationHelper().isAnimating() && reader.getViewPager().isSwipingEnabled(), 4000);
    }

    /**
     * Runs the looper until the condition holds, failing after about the given time.
     */
    public static void waitFor(BooleanSupplier condition, long maxMs) {
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            assertTrue("timed out", t < maxMs);
            AppHost.settle(100);
        }
    }

    /**
     * Where the centre of a frame, or of a bubble of it when given, is on the pager while the page
     * is shown whole: the page image is fitted into the pager and centred.
     */
    public static PointF pointOf(FullComicReaderActivity reader, Frame frame, Bubble bubble) {
        ComicViewPager pager = reader.getViewPager();
        float scale = pager.getImageHeight() / reader.getComicPageHeight();
        float x = frame.getLeft() + (bubble == null ? frame.getWidth() / 2f : bubble.getLeft() + bubble.getWidth() / 2f);
        float y = frame.getTop() + (bubble == null ? frame.getHeight() - 10 : bubble.getTop() + bubble.getHeight() / 2f);
        return new PointF((pager.getWidth() - pager.getImageWidth()) / 2 + x * scale,
                (pager.getHeight() - pager.getImageHeight()) / 2 + y * scale);
    }

    public static void tap(View view, PointF p) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(view, down, MotionEvent.ACTION_UP, p.x, p.y);
    }

    /**
     * Puts a finger down, moves it once a moment later, keeps it there for the given time, and
     * lifts it.
     */
    public static void press(View view, PointF from, PointF to, long ms) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, from.x, from.y);
        AppHost.settle(200);
        touch(view, down, MotionEvent.ACTION_MOVE, to.x, to.y);
        AppHost.settle(ms);
        touch(view, down, MotionEvent.ACTION_UP, to.x, to.y);
    }

    /**
     * A quick horizontal drag across the view at height y.
     */
    public static void drag(View view, float fromX, float toX, float y) {
        drag(view, new PointF(fromX, y), new PointF(toX, y));
    }

    public static void drag(View view, PointF from, PointF to) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, from.x, from.y);
        for (int i = 1; i <= 8; i++) {
            SystemClock.sleep(8);
            touch(view, down, MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * i / 8, from.y + (to.y - from.y) * i / 8);
        }
        touch(view, down, MotionEvent.ACTION_UP, to.x, to.y);
    }

    /**
     * Taps with two or three fingers at once in the middle of the view.
     */
    public static void fingersTap(View view, int fingers) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f + 40 * i;
            coords[i].y = view.getHeight() / 2f;
        }
        dispatch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int n = 2; n <= fingers; n++) {
            int action = MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            dispatch(view, MotionEvent.obtain(down, down, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        for (int n = fingers; n >= 2; n--) {
            int action = MotionEvent.ACTION_POINTER_UP | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            dispatch(view, MotionEvent.obtain(down, down + 50, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        dispatch(view, MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * One touch event of the finger that went down at downTime.
     */
    public static void touch(View view, long downTime, int action, float x, float y) {
        dispatch(view, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The title's entry in the account's library, as the server has it now.
     */
    public static LibraryTitle libraryEntry() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        for (LibraryTitle title : RetrofitManager.getInstance(app).getService()
                .getLibraryRefresh(new GetLibraryRequest(0)).execute().body().getCallResult().getData().getData()) {
            if (title.getTitleKey().equals(TITLE_KEY)) {
                return title;
            }
        }
        return null;
    }

    /**
     * The clips given to media players since the app started, in order.
     */
    public static List<DataSource> played() {
        return PLAYED;
    }

    /**
     * A bubble's clip as the reader plays it, from the decrypted copy of its audio: e.g.
     * "1/audio_slow/ES/<bubble>" is page 1's slow Spanish clip of that bubble.
     */
    public static DataSource clip(String pageFolderLangBubble) {
        Application app = RuntimeEnvironment.getApplication();
        String path = IOUtils.getComicFullDir(app).getAbsolutePath() + "/" + TITLE_KEY + "/"
                + pageFolderLangBubble + "_decr.mp3";
        return DataSource.toDataSource(app, new Uri.Builder().path(path).build());
    }
}
