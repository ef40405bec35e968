package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.comicreader.ComicViewPager;
import com.mivenix.android.activity.comicreader.ui.ComicReaderActivity;
import com.mivenix.android.activity.title.TitleActivity;
import com.mivenix.android.host.AppHost;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.Frame;
import com.mivenix.android.model.CallResult;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetLzGramUploadRequest;
import com.mivenix.android.network.request.OrderTitleRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UploadTask;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.text.HintEditText;
import com.mivenix.android.ui.fragments.LzGramsFragment;
import com.mivenix.android.ui.login.LoginActivity;
import com.google.gson.Gson;

import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brings a test, from the app's start, to an open bubble sheet: the first-run screens passed
 * through the stored state, the network on Wi-Fi, signed in as the seeded reader, the free title
 * got and downloaded from its title screen, the reader open, a bubble tapped. Also does the parts
 * of the hosts around it (speech recognizer, permission screen, share targets) and makes LZGrams
 * in the account for the LZGrams tab.
 */
public final class BubbleSheetHost {
    public static final String FREE_TITLE = "t_lighthouse";

    private BubbleSheetHost() {
    }

    /**
     * Readies a fresh start: first-run screens passed through the stored state (English speaker
     * learning Spanish, terms agreed, walkthrough seen), the network on Wi-Fi, and the platform's
     * media player answering for any file. The API stand-in must be running.
     */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // AppHost.startApi pointed the platform's external storage at IOUtils' folder; its LZGrams
        // folder is made again, emptied of an earlier test's LZGrams.
        File lzGrams = IOUtils.getLzGramExternalDir();
        lzGrams.mkdirs();
        for (File file : lzGrams.listFiles()) {
            file.delete();
        }
        AppHost.passFirstRun(true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The platform's player: every file plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Launches the app and follows the splash to the main screen. */
    public static MainActivity launchMain() throws Exception {
        AppHost.launch(1600);
        Application app = RuntimeEnvironment.getApplication();
        settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return (MainActivity) AppHost.follow(300);
    }

    /** A fresh start, then signing in from the main screen; returns the main screen. */
    public static MainActivity startSignedIn() throws Exception {
        prepare();
        MainActivity main = launchMain();
        signIn();
        return main;
    }

    /**
     * Signs in as the seeded reader through the app's sign-in screen, as AppHost.signIn does, but
     * taps Sign in once the screen has its config and waits for the account to be fetched (the
     * screen closes or opens the main screen) rather than for a fixed time.
     */
    public static void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = (LoginActivity) AppHost.start(new Intent(app, LoginActivity.class));
        // The screen signs in only once it has the app's config.
        settleUntil(() -> login.getConfig() != null, 10000);
        ((HintEditText) login.findViewById(R.id.username_view)).getEditText().setText("reader");
        ((HintEditText) login.findViewById(R.id.password_view)).getEditText().setText("reader123");
        login.findViewById(R.id.sign_in_button).performClick();
        settleUntil(() -> login.isFinishing() || shadowOf(app).peekNextStartedActivity() != null, 15000);
        login.finish();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Gets the free title from its title screen (Download), which downloads it and opens the
     * reader; returns the reader once its page is shown.
     */
    public static ComicReaderActivity openReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity title = AppHost.start(new Intent(app, TitleActivity.class).putExtra("key", FREE_TITLE));
        TextView name = title.findViewById(R.id.title_text_view);
        settleUntil(() -> name.length() > 0, 10000);
        // The free title's Download button, tapped even though its row stays hidden when no
        // store product matches (a free title has none).
        title.findViewById(R.id.buy_button).performClick();
        settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        ComicReaderActivity reader = (ComicReaderActivity) AppHost.follow(0);
        settleUntil(() -> reader.getViewPager().getImageView() != null
                && reader.getViewPager().getImageView().getDrawable() != null, 10000);
        dismissCoachMarks(reader);
        return reader;
    }

    /** Starts signed in, opens the free title and taps its first bubble; returns the reader. */
    static ComicReaderActivity openBubbleSheet() throws Exception {
        startSignedIn();
        ComicReaderActivity reader = openReader();
        tapBubble(reader, reader.getViewPager().getFrames().get(0).getBubbles().get(0));
        assertTrue(reader.getBottomSheetView().isVisible());
        return reader;
    }

    /**
     * Taps the middle of a bubble of the shown page, zoomed out, as a finger would, then lets the
     * sheet and the zoom settle.
     */
    static void tapBubble(ComicReaderActivity reader, Bubble bubble) {
        ComicViewPager pager = reader.getViewPager();
        Frame frame = null;
        for (Frame f : pager.getFrames()) {
            if (f.getFrameKey().equals(bubble.getFrameKey())) {
                frame = f;
            }
        }
        float ratio = pager.getImageHeight() / reader.getComicPageHeight();
        float x = (pager.getWidth() - pager.getImageWidth()) / 2f
                + (frame.getLeft() + bubble.getLeft() + bubble.getWidth() / 2f) * ratio;
        float y = (pager.getHeight() - pager.getImageHeight()) / 2f
                + (frame.getTop() + bubble.getTop() + bubble.getHeight() / 2f) * ratio;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle(1500);
        dismissCoachMarks(reader);
    }

    /**
     * Does the speech recognizer's part for the recognition the reader asked for: answers with the
     * recognised texts (its candidates, best guess first) and a second of recorded sound (a 3GP
     * file made with ffmpeg) as its data. Returns the request the reader made.
     */
    static ShadowActivity.IntentForResult answerRecognizer(ComicReaderActivity reader, String... heard)
            throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
        File recording = File.createTempFile("recording", ".3gp");
        FfmpegMediaExtractor.Ffmpeg.run("-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=1",
                "-c:a", "aac", recording.getPath());
        Intent result = new Intent().setData(Uri.fromFile(recording))
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request;
    }

    /**
     * Does the host's part for sharing: installs a messaging app that takes videos sent to it and
     * the system's share chooser.
     */
    public static void installShareTargets() throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName messaging = new ComponentName("com.example.messaging", "com.example.messaging.SendActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        pm.addActivityIfNotPresent(messaging);
        pm.addIntentFilterForActivity(messaging, send);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(chooser);
        pm.addIntentFilterForActivity(chooser, choose);
    }

    /**
     * Makes LZGrams in the signed-in account with the app's own calls, as its result sheet does:
     * the free title ordered, then for each LZGram an upload address for a bubble of the first page
     * and the upload of a second of video made with ffmpeg. With savedOnThisDevice the video is
     * kept as the result sheet keeps it (MiveNix!/LZGrams/key.mp4). Returns the keys, oldest
     * first.
     */
    public static List<String> makeLzGrams(int count, boolean savedOnThisDevice) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitManager api = RetrofitManager.getInstance(app);
        CallResult<Boolean> ordered = api.buildOrderTitleCall(app,
                new OrderTitleRequest(FREE_TITLE, "FREE", 0.0, "USD", "Free")).execute().body().getCallResult();
        assertEquals("order_title answered", 0, ordered.getErrorCode());
        File video = File.createTempFile("lzgram", ".mp4");
        FfmpegMediaExtractor.Ffmpeg.run("-v", "error", "-y", "-f", "lavfi", "-i", "color=c=white:s=160x160:d=1",
                "-f", "lavfi", "-i", "sine=duration=1", "-shortest", "-c:v", "libx264", "-c:a", "aac", video.getPath());
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String page = FREE_TITLE + "_p1";
            String url = api.buildGetLzGramUploadCall(app, new GetLzGramUploadRequest(FREE_TITLE, "ES", page,
                    page + "_f1", page + "_f1_b1")).execute().body().getCallResult().getData();
            new UploadTask(video, url, UserSharedPreferences.readAuthToken(app), new UploadTask.UploadTaskListener() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        keys.add(new Gson().fromJson(response.body().string(), CallResult.class).getData().toString());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }

                @Override
                public void onFailure() {
                    throw new AssertionError("upload failed");
                }
            }).executeOnExecutor(Runnable::run);
            if (savedOnThisDevice) {
                Files.copy(video.toPath(), new File(IOUtils.getLzGramExternalDir(), keys.get(i) + ".mp4").toPath());
            }
        }
        return keys;
    }

    /** Taps the LZGrams tab of the main screen and returns its fragment. */
    public static LzGramsFragment openLzGramsTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        AppHost.settle(300);
        LzGramsFragment found = find(main.getSupportFragmentManager().getFragments());
        assertTrue("no LZGrams tab", found != null);
        return found;
    }

    private static LzGramsFragment find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            LzGramsFragment found = fragment instanceof LzGramsFragment ? (LzGramsFragment) fragment
                    : find(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the positive button of the latest dialog (a MaterialDialog or a platform one). */
    public static void tapPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppHost.settle(100);
    }

    /**
     * Does the system's part for the permission the activity just requested: the user allows it,
     * and the answer comes back to the activity as the system's permission screen returns it.
     */
    public static void grantRequestedPermission(Activity activity) {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Taps through the coach marks shown over the activity (Next, Got it) until none is left. */
    public static void dismissCoachMarks(Activity activity) {
        String[] labels = {activity.getString(R.string.next), activity.getString(R.string.got_it)};
        for (View button; (button = findShown(activity.getWindow().getDecorView(), labels)) != null; ) {
            button.performClick();
            AppHost.settle(300);
        }
    }

    private static View findShown(View view, String[] texts) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && view.hasOnClickListeners()) {
            for (String text : texts) {
                if (text.contentEquals(((TextView) view).getText())) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(group.getChildAt(i), texts);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the looper until the condition holds; fails after about maxMs. */
    public static void settleUntil(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in " + maxMs + " ms", System.currentTimeMillis() < end);
            AppHost.settle(100);
        }
    }
}
