/*
 * Shows the result of a voice match in a bottom sheet and, when the score is high enough, turns
 * the current comic frame into a shareable video. The layout is chosen from the display size at
 * construction, and setCloseEnough stores the score that later decides what the main button does.
 * On a high-score click with storage permission, a background thread draws the frame with a logo
 * and caption, and FFmpeg joins it with the audio and converts it. Then an upload URL is fetched,
 * the file is uploaded, renamed to the returned key and shared. Any failing step ends in
 * onLzGramFailed, which re-enables the button, closes the dialog and unlocks rotation. uploadUrl
 * stays non-empty from a fetched URL until hide or a failure clears it, and while it is set a
 * click shares instead of regenerating.
 */
package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.gson.Gson;
import com.mivenix.android.DeviceController;
import com.mivenix.android.PermissionManager;
import com.mivenix.android.R;
import com.mivenix.android.SharingHelper;
import com.mivenix.android.activity.comicreader.semantive.waveform.WaveformFragment;
import com.mivenix.android.activity.comicreader.voicematch.Analyzer;
import com.mivenix.android.model.Bubble;
import com.mivenix.android.model.CallResult;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetLzGramUploadRequest;
import com.mivenix.android.storage.IOUtils;
import com.mivenix.android.storage.UploadTask;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.util.SimpleSuccessListener;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import okhttp3.Response;

public class ResultBottomSheet extends BaseBottomSheet {
    private static final String TAG = ResultBottomSheet.class.getSimpleName();
    /**
     * Drawable levels run from 0 to 10000, so a clipping drawable at this level shows the whole
     * image.
     */
    private static final int MAX_LEVEL_CLIP_VISIBILITY = 10000;
    /**
     * Pixel offsets used by the text-drawing methods; they are not scaled by density, unlike
     * TEXT_SIZE and SUB_TEXT_SIZE, which are dp values converted before use.
     */
    private static final int TEXT_MARGIN_START = 28;
    /**
     * Used both to split the FFmpeg command into arguments and as the gap measured between the two
     * sub-text strings.
     */
    private static final String EMPTY_SPACE = " ";
    private static final int SPACE_BETWEEN_TEXT = 28;
    /**
     * Margin around the logo; it is doubled when the canvas is grown, so the logo has this gap on
     * both sides of its strip.
     */
    private static final int LOGO_DISPLACE_PX = 16;
    private static final int TEXT_SIZE = 10;
    private static final int SUB_TEXT_SIZE = 9;
    /**
     * Scratch rectangle that getTextBounds refills for the title on each draw.
     */
    private final Rect textBounds = new Rect();
    /**
     * Key parsed from the upload response; it names the renamed video file and is passed to
     * shareLzGram on later clicks.
     */
    String uploadedLzGramKey;
    FFmpeg ffmpeg;
    /**
     * Empty means no upload URL has been obtained in this showing. It becomes non-empty as soon as
     * the URL request succeeds, and hide and onLzGramFailed reset it.
     */
    String uploadUrl = "";
    /**
     * Match score from setCloseEnough; the default 0 makes a click start a new recording.
     */
    private double closeEnough;
    private Paint textPaint;
    private Paint firstSubTextPaint;
    private Paint secondSubTextPaint;
    /**
     * Path of the video that uploadLzGram sends, kept so renameLzGramFile can rename that same
     * file afterwards.
     */
    private String filePath = "";
    @BindView(R.id.share_button)
    ColoredButton mainButton;
    @BindView(R.id.recorded_audio)
    TextView originalAudio;
    @BindView(R.id.original_audio)
    TextView recordedAudio;
    @BindView(R.id.result_title_text_view)
    TextView resultTitleTextView;
    @BindView(R.id.lz_gram_image)
    AppCompatImageView lzGramImage;

    /**
     * Every constructor ends in init, so views are bound and paints exist whichever inflation path
     * creates the sheet.
     */
    public ResultBottomSheet(Context context) {
        super(context);
        init();
    }

    public ResultBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResultBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Picks the layout from the raw pixel size. Landscape (wider than tall) always uses the
     * landscape layout. In portrait, a width up to 600 px uses the default layout, 601 to 720 uses
     * the w600dp layout and anything wider uses the w720dp layout; a 1080 px wide portrait screen
     * gets w720dp. Paints are created only after binding, and the FFmpeg instance is fetched once
     * here for later encoding.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int displayWidth = DeviceController.getDisplayMetrics(getContext()).widthPixels;
        int displayHeight = DeviceController.getDisplayMetrics(getContext()).heightPixels;
        int layoutId = 0;
        if (displayWidth > displayHeight) {
            ButterKnife.bind(inflater.inflate(R.layout.comic_reader_result_bottom_sheet_landscape, this, true));
        } else {
            if (displayWidth <= 600) {
                layoutId = R.layout.comic_reader_result_bottom_sheet;
            } else if (displayWidth >= 600 && displayWidth <= 720) {
                layoutId = R.layout.comic_reader_result_bottom_sheet_portrait_w600dp;
            } else if (displayWidth > 720) {
                layoutId = R.layout.comic_reader_result_bottom_sheet_portrait_w720dp;
            }
            ButterKnife.bind(inflater.inflate(layoutId, this, true));
        }
        initPaints();
        ffmpeg = FFmpeg.getInstance(getContext());
    }

    /**
     * The three paints must exist before setPaintsTextSize, which writes to all of them.
     */
    private void initPaints() {
        initTextPaint();
        initFirstSubTextPaint();
        initSecondSubTextPaint();
        setPaintsTextSize(DeviceController.convertDpToPx(TEXT_SIZE), DeviceController.convertDpToPx(SUB_TEXT_SIZE));
    }

    /**
     * Sizes arrive already in pixels; tablets add a fixed 8 px and 6 px on top. For example, 10 dp
     * at density 2 gives 20 px, which becomes 28 px on a tablet.
     */
    private void setPaintsTextSize(int textSize, int subTextSize) {
        if (DeviceController.isTablet(getContext())) {
            textSize += 8;
            subTextSize += 6;
        }
        textPaint.setTextSize(textSize);
        firstSubTextPaint.setTextSize(subTextSize);
        secondSubTextPaint.setTextSize(subTextSize);
    }

    private void initSecondSubTextPaint() {
        secondSubTextPaint = new Paint();
        secondSubTextPaint.setAntiAlias(true);
        secondSubTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.lz_dark_red));
    }

    private void initFirstSubTextPaint() {
        firstSubTextPaint = new Paint();
        firstSubTextPaint.setAntiAlias(true);
        firstSubTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.md_grey_600));
    }

    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        // The title typeface is loaded from the app's assets and is used only by the title paint.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/KomikaTitle.ttf");
        textPaint.setTypeface(typeface);
    }

    /**
     * Puts two waveform fragments into the sheet: the user's recording, read unencrypted, goes
     * into original_chart, and the bubble's audio, read with the reader's encryption flag, goes
     * into recorded_chart. Nothing is committed if the activity is finishing. The bubble stored at
     * the end is what generation and upload later read its keys from.
     */
    public void fill(Bubble bubble) {
        if (activity.isFinishing()) return;
        WaveformFragment waveFormFragment = new WaveformFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEncrypted", false);
        waveFormFragment.setArguments(bundle);
        WaveformFragment bubbleWaveForm = new WaveformFragment();
        Bundle bubbleBundle = new Bundle();
        bubbleBundle.putBoolean("isEncrypted", comicReader.isEncrypted());
        bubbleWaveForm.setArguments(bubbleBundle);
        waveFormFragment.setPath(IOUtils.getRecordPath(getContext()));
        bubbleWaveForm.setPath(IOUtils.getBubblePath(getContext(), bubble.getBubbleKey(), comicReader));
        activity.getSupportFragmentManager().beginTransaction().
                replace(R.id.original_chart, waveFormFragment).commit();
        activity.getSupportFragmentManager().beginTransaction().
                replace(R.id.recorded_chart, bubbleWaveForm).commit();
        this.bubble = bubble;
    }

    /**
     * Three outcomes. Below the match threshold the sheet hides and recording restarts with the
     * first-language text. At or above it, an already obtained upload URL means the stored key is
     * shared again; otherwise generation starts here only when askForPermission returns true.
     */
    @OnClick(R.id.share_button)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_button:
                if (closeEnough < Analyzer.MINIMUM_MATCH_PERCENT) {
                    hide();
                    startRecording(comicReader.getBottomSheetView().getFirstLangText());
                } else {
                    if (!uploadUrl.equals("")) {
                        shareLzGram(uploadedLzGramKey);
                    } else {
                        if (PermissionManager.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            onStoragePermissionsGranted();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the progress dialog and fixes the orientation before generation starts. Bitmap drawing
     * and file writing run on a new thread; the success path in uploadLzGram and onLzGramFailed
     * both unlock rotation again.
     */
    public void onStoragePermissionsGranted() {
        activity.showProgressDialog(activity.getString(R.string.generating_lz_gram));
        lockOrientation();
        new Thread(() -> generateLzGram()).start();
    }

    /**
     * Locks to whichever orientation the reader reports now, so the screen keeps its current
     * layout during generation.
     */
    private void lockOrientation() {
        if (comicReader.isOrientationPortrait()) {
            comicReader.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            comicReader.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The stored score also decides the click action in onClick. Views must already be bound, and
     * the image's drawable must be non-null for the level to be set.
     */
    public void setCloseEnough(double closeEnough) {
        this.closeEnough = closeEnough;
        int clipVisibility;
        // At 0.7 or above the image is fully shown. Otherwise it is clipped to the score, e.g. 0.45
        // gives level 4500 of 10000.
        if (closeEnough >= Analyzer.MINIMUM_MATCH_PERCENT) {
            resultTitleTextView.setText(R.string.great_work);
            clipVisibility = MAX_LEVEL_CLIP_VISIBILITY;
            mainButton.setText(R.string.share);
        } else {
            resultTitleTextView.setText(R.string.almost_there);
            clipVisibility = (int) (MAX_LEVEL_CLIP_VISIBILITY * closeEnough);
            mainButton.setText(R.string.try_again);
        }
        lzGramImage.getDrawable().setLevel(clipVisibility);
    }

    /**
     * Clearing uploadUrl makes the next high-score click generate and upload again instead of
     * sharing the previous key.
     */
    @Override
    public boolean hide() {
        uploadUrl = "";
        return super.hide();
    }

    /**
     * Requests an upload URL for this bubble, sending the store title key with any "preview_" text
     * removed, the language and the page, frame and bubble keys. A success starts the upload
     * unless the activity is finishing, and every error callback ends in onLzGramFailed.
     */
    void getLzGramUploadUrl() {
        RetrofitManager.getInstance(activity).
                buildGetLzGramUploadCall(activity, new GetLzGramUploadRequest(
                        bubble.getStoreTitleKey().replace("preview_", ""),
                        comicReader.getLang(),
                        bubble.getPageKey(),
                        bubble.getFrameKey(),
                        bubble.getBubbleKey())
                ).enqueue(new CallbackErrorHandler<CallResultWrapper<String>, String>(getContext()) {

            @Override
            public void onSuccess(String url) {
                if (activity.isFinishing()) return;
                uploadUrl = url;
                uploadLzGram(uploadUrl);
            }

            @Override
            public void onApiError(int code) {
                onLzGramFailed();
            }

            @Override
            public void onServerError(int code) {
                onLzGramFailed();
            }

            @Override
            public void onFailure(Throwable error) {
                onLzGramFailed();
            }
        });
    }

    /**
     * Touches views and the dialog, so callers on background threads post it to the main thread.
     * The button becomes clickable again and rotation is unlocked.
     */
    void onLzGramFailed() {
        mainButton.setClickable(true);
        uploadUrl = "";
        activity.dismissProgressDialog();
        activity.showToast(R.string.error_occurred_while_generating_lz_gram);
        comicReader.unlockScreenRotation();
    }

    /**
     * Uploads the external-directory .mp4 named after the bubble key, with the stored auth token.
     * The response's data field becomes the video's key. Reading or parsing failures are posted as
     * a failure, and the success work is posted to the main thread.
     */
    void uploadLzGram(String url) {
        filePath = IOUtils.getLzGramExternalDir() + "/" + bubble.getBubbleKey() + ".mp4";
        File savedFile = new File(filePath);
        UploadTask uploadTask = new UploadTask(savedFile, url, UserSharedPreferences.readAuthToken(getContext()), new UploadTask.UploadTaskListener() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // The response body is read once here as a string and parsed into a
                    // CallResult.
                    CallResult result = new Gson().fromJson(response.body().string(), CallResult.class);
                    uploadedLzGramKey = result.getData().toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    post(() -> onLzGramFailed());
                    return;
                }
                // The upload ran on a background thread; the views are updated on the main thread.
                post(() -> {
                    activity.dismissProgressDialog();
                    // Renaming must come before sharing, because shareLzGram builds its path from
                    // the new key.
                    renameLzGramFile(uploadedLzGramKey);
                    shareLzGram(uploadedLzGramKey);
                    Log.d("uploadLzGram", "success");
                    mainButton.setClickable(true);
                    // Sends a local broadcast so listeners in this app learn that the set of saved
                    // videos has changed.
                    Intent intent = new Intent("lz_grams_broadcast_event")
                            .putExtra("broadcast_message", "lz_grams_changed");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    comicReader.unlockScreenRotation();
                });
            }

            @Override
            public void onFailure() {
                post(() -> onLzGramFailed());
            }
        });
        uploadTask.execute();
    }

    /**
     * Renames the uploaded file from its bubble-key name to its server key, e.g. b12.mp4 becomes
     * k9.mp4 in the same external directory.
     */
    void renameLzGramFile(String key) {
        File oldFile = new File(filePath);
        String newFile = IOUtils.getLzGramExternalDir() + "/" + key + ".mp4";
        oldFile.renameTo(new File(newFile));
    }

    /**
     * Builds the path from the key alone, so the file must already carry that name. Sharing also
     * hides the sheet, which clears uploadUrl.
     */
    void shareLzGram(String key) {
        String filePath = IOUtils.getLzGramExternalDir() + "/" + key + ".mp4";
        new SharingHelper.Builder()
                .with(activity)
                .file(new File(filePath))
                .fileType(SharingHelper.FileShareType.LZGRAM).share();
        hide();
    }

    /**
     * Runs on the background thread. The temporary image goes to the internal directory and the
     * .mkv output to the external one, both named after the bubble key. Any old .mkv is deleted
     * first because FFmpeg, given no -y flag, does not silently overwrite an existing output.
     */
    private void generateLzGram() {
        String filePath = IOUtils.getLzGramInternalDir(getContext()) + "/" + bubble.getBubbleKey();
        String externalFilePath = IOUtils.getLzGramExternalDir() + "/" + bubble.getBubbleKey();
        String outputFileNamePath = externalFilePath + ".mkv";
        File outputFile = new File(outputFileNamePath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        Bitmap bitmap;
        try {
            // The checked crypto exceptions come from reading the frame image; any of them aborts
            // generation through the main thread.
            bitmap = getOverlaidBitmap();
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            post(() -> onLzGramFailed());
            return;
        }
        String mp3File = resolveAudioFile(mp3FileName);

        String tempFilePath = filePath + "temp.jpg";
        IOUtils.saveBitmapToFile(bitmap, tempFilePath);
        // Loops the still image as video, adds the audio as a second input, stops at the shorter
        // stream, encodes video with x264 and copies the audio unchanged. The command is split on
        // single spaces, so the paths must contain none.
        String command = "-loop 1 -i " + tempFilePath + " -i " + mp3File + " -shortest -c:v libx264 -c:a copy " + outputFileNamePath;
        String[] cmd = command.split(EMPTY_SPACE);
        IOUtils.execFFmpegBinary(ffmpeg, cmd, new SimpleSuccessListener() {
            @Override
            public void onSuccess() {
                // The temporary image, the audio file and the bitmap are released only after
                // encoding succeeds; then conversion continues the chain.
                new File(tempFilePath).delete();
                new File(mp3File).delete();
                bitmap.recycle();
                convertLzGramVideo(outputFileNamePath);
            }

            @Override
            public void onFailure(String message) {
                onLzGramFailed();
            }
        });
    }

    /**
     * After conversion the intermediate .mkv is deleted and the upload URL is requested, which
     * leads to the upload of the .mp4.
     */
    void convertLzGramVideo(String outputFileNamePath) {
        IOUtils.convertVideo(ffmpeg, outputFileNamePath, new SimpleSuccessListener() {
            @Override
            public void onSuccess() {
                new File(outputFileNamePath).delete();
                getLzGramUploadUrl();
            }

            @Override
            public void onFailure(String message) {
                onLzGramFailed();
            }
        });
    }

    /**
     * Fits the frame into an expectedSize square on white, centred along the shorter side, then
     * adds the logo strip at the bottom. For a 400x800 frame and size 600, the ratio is 800/600,
     * the width becomes 300 and the frame is drawn at x = 150.
     */
    private Bitmap getOverlaidBitmapRectangle(int expectedSize) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Bitmap logoBitmap;
        if (DeviceController.isTablet(getContext())) {
            logoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lzgram_logo), 129, 111, false);
        } else {
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lzgram_logo);
        }
        Bitmap comicFrameImage = comicReader.getFrameImage();
        int width = comicFrameImage.getWidth();
        int height = comicFrameImage.getHeight();
        Bitmap backGround;
        if (height > width) {
            float ratio = (float) height / expectedSize;
            int tempWidth = Math.round((width / ratio));
            Bitmap finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, tempWidth, expectedSize, false);
            backGround = Bitmap.createBitmap(expectedSize, expectedSize, finalBitmap.getConfig());
            backGround.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(backGround);
            canvas.drawBitmap(finalBitmap, (expectedSize - tempWidth) / 2f, 0, null);
        } else {
            float ratio = (float) width / expectedSize;
            int tempHeight = Math.round((height / ratio));
            Bitmap finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, expectedSize, tempHeight, false);
            backGround = Bitmap.createBitmap(expectedSize, expectedSize, finalBitmap.getConfig());
            backGround.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(backGround);
            canvas.drawBitmap(finalBitmap, 0, (expectedSize - tempHeight) / 2f, null);
        }
        return overlay(backGround, logoBitmap, true);
    }

    /**
     * Scales the frame so its longer side lies between 608 and 1200 px, keeps the aspect ratio and
     * rounds sizes down to multiples of 16. Frames taller than wide get the logo strip on the
     * right; others get it at the bottom. For a 700x1400 frame the ratio is 0.5, the height is
     * capped at 1200 and the width becomes 600, rounded down to 592. For 700x1000 only the height
     * is rounded, to 992, and overlay rounds the widened width.
     */
    private Bitmap getOverlaidBitmap() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Bitmap comicFrameImage = comicReader.getFrameImage();
        int width = comicFrameImage.getWidth();
        int height = comicFrameImage.getHeight();
        float divideValue = (float) width / height;
        Bitmap logoBitmap;
        if (DeviceController.isTablet(getContext())) {
            // On tablets the logo is scaled to a fixed 129x111 px.
            logoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lzgram_logo), 129, 111, false);
        } else {
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lzgram_logo);
        }
        Bitmap finalBitmap;
        if (width < height) {
            if (height < 608) {
                int tempWidth = changeSizeValue((int) (608 * divideValue));
                finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, tempWidth, 608, false);
            } else if (height > 1200) {
                int tempWidth = changeSizeValue((int) (1200 * divideValue));
                finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, tempWidth, 1200, false);
            } else {
                finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, width, changeSizeValue(height), false);
            }
            // overlay draws into a new bitmap, so the scaled frame and the logo can be recycled
            // once it returns.
            Bitmap result = overlay(finalBitmap, logoBitmap, false);
            finalBitmap.recycle();
            logoBitmap.recycle();
            return result;
        } else {
            if (width < 608) {
                int tempHeight = changeSizeValue((int) (608 / divideValue));
                finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, 608, tempHeight, false);
            } else if (width > 1200) {
                int tempHeight = changeSizeValue((int) (1200 / divideValue));
                finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, 1200, tempHeight, false);
            } else {
                finalBitmap = Bitmap.createScaledBitmap(comicFrameImage, changeSizeValue(width), height, false);
            }
            Bitmap result = overlay(finalBitmap, logoBitmap, true);
            finalBitmap.recycle();
            logoBitmap.recycle();
            return result;
        }
    }

    // Rounds the size down to a multiple of 16 for the video encoder
    private int changeSizeValue(int size) {
        // For example, 1000 % 16 = 8, so 1000 becomes 992, while 992 is returned unchanged.
        int intSizeModulo = size % 16;
        if (intSizeModulo != 0) {
            return size - intSizeModulo;
        }
        return size;
    }

    /**
     * Grows the canvas by the logo size plus twice the margin, along the bottom or the right, and
     * rounds the new side down to a multiple of 16. For a 1200x600 frame and a 111 px logo at the
     * bottom, 600 + 111 + 32 = 743 becomes 736, trimming 7 px of margin. The frame is drawn at the
     * top-left on white, with the logo and three text strings in the added strip.
     */
    private Bitmap overlay(Bitmap gramFrameScaledBitmap, Bitmap logoGramBitmap, boolean isBottomOriented) {
        int lzGramFrameWidth = gramFrameScaledBitmap.getWidth();
        int lzGramFrameHeight = gramFrameScaledBitmap.getHeight();

        int logoBitmapHeight = logoGramBitmap.getHeight();
        int logoBitmapWidth = logoGramBitmap.getWidth();

        // Paint sizes depend on the frame size, so they are reset before any text is drawn.
        setupTextPaintsSize(gramFrameScaledBitmap.getWidth(), gramFrameScaledBitmap.getHeight());

        String titleText = getContext().getString(R.string.the_fun_way_to_learn_a_language);
        String optionalText = getContext().getString(R.string.download_the_app_today);
        String linkText = getContext().getString(R.string.mivenix_com);

        Bitmap finalBitmap;
        if (isBottomOriented) {
            int lzGramFrameDesiredHeight = changeSizeValue(lzGramFrameHeight + logoBitmapHeight + (LOGO_DISPLACE_PX << 1));
            finalBitmap = Bitmap.createBitmap(lzGramFrameWidth, lzGramFrameDesiredHeight, gramFrameScaledBitmap.getConfig());
            finalBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(gramFrameScaledBitmap, 0, 0, null);
            drawBottomLogo(canvas, logoGramBitmap, lzGramFrameWidth, lzGramFrameDesiredHeight);
            drawTextBottom(canvas, lzGramFrameDesiredHeight, logoBitmapHeight, titleText, optionalText, linkText);
            return finalBitmap;
        } else {
            int lzGramFrameDesiredWidth = changeSizeValue(lzGramFrameWidth + logoBitmapWidth + (LOGO_DISPLACE_PX << 1));
            finalBitmap = Bitmap.createBitmap(lzGramFrameDesiredWidth, lzGramFrameHeight, gramFrameScaledBitmap.getConfig());
            finalBitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawBitmap(gramFrameScaledBitmap, 0, 0, null);
            drawRightLogo(canvas, logoGramBitmap, lzGramFrameDesiredWidth);
            canvas.save();
            // After rotating by -90 degrees a point (x, y) lands at screen (y, -x), so the text
            // runs bottom to top along the right strip. save and restore confine the rotation to
            // this text.
            canvas.rotate(-90);
            drawTextRight(canvas, lzGramFrameDesiredWidth, logoBitmapWidth, titleText, optionalText, linkText);
            canvas.restore();
            return finalBitmap;
        }
    }

    /**
     * A frame under 624 px in either dimension uses 9 dp and 8 dp text; others use 10 dp and 9 dp.
     * setPaintsTextSize still adds its tablet bump.
     */
    private void setupTextPaintsSize(int imageWidth, int imageHeight) {
        if (imageWidth < 624 || imageHeight < 624) {
            setPaintsTextSize(DeviceController.convertDpToPx(SUB_TEXT_SIZE), DeviceController.convertDpToPx(SUB_TEXT_SIZE - 1));
        } else {
            setPaintsTextSize(DeviceController.convertDpToPx(TEXT_SIZE), DeviceController.convertDpToPx(SUB_TEXT_SIZE));
        }
    }

    // Drawings
    private static void drawRightLogo(Canvas canvas, Bitmap mBitmapLogo, int frameWidth) {
        // Places the logo in the top-right corner, the margin away from the right and top edges.
        canvas.drawBitmap(mBitmapLogo, frameWidth - mBitmapLogo.getWidth() - LOGO_DISPLACE_PX, LOGO_DISPLACE_PX, null);
    }

    /**
     * Used under the rotated canvas. x = -canvas.getHeight() + 28 maps to 28 px above the bottom
     * edge, and widthCenter maps to the screen column through the logo's centre. The sub-text line
     * sits 28 px further right, and the link starts where the optional text plus a space ends.
     */
    private void drawTextRight(Canvas canvas, int frameWidth, int mBitmapLogoWidth,
                               String titleText, String optionalText, String linkText) {
        textPaint.getTextBounds(titleText, 0, titleText.length(), textBounds);
        float widthCenter = frameWidth - mBitmapLogoWidth / 2 - LOGO_DISPLACE_PX;
        canvas.drawText(titleText, -canvas.getHeight() + TEXT_MARGIN_START,
                widthCenter, textPaint);
        canvas.drawText(optionalText, -canvas.getHeight() + TEXT_MARGIN_START,
                widthCenter + SPACE_BETWEEN_TEXT, firstSubTextPaint);
        canvas.drawText(linkText, -canvas.getHeight() + TEXT_MARGIN_START + secondSubTextPaint.measureText(optionalText + EMPTY_SPACE),
                widthCenter + SPACE_BETWEEN_TEXT, secondSubTextPaint);
    }

    /**
     * Places the logo in the bottom-right corner, the margin away from the right and bottom edges.
     */
    private static void drawBottomLogo(Canvas canvas, Bitmap mBitmapLogo, int frameWidth, int frameHeight) {
        int mBitmapLogoHeight = mBitmapLogo.getHeight();
        canvas.drawBitmap(mBitmapLogo, frameWidth - mBitmapLogo.getWidth() - LOGO_DISPLACE_PX, frameHeight - mBitmapLogoHeight - LOGO_DISPLACE_PX, null);
    }

    private void drawTextBottom(Canvas canvas, int frameHeight, int mBitmapLogoHeight, String titleText, String optionalText, String linkText) {
        textPaint.getTextBounds(titleText, 0, titleText.length(), textBounds);
        float heightCenter = frameHeight - mBitmapLogoHeight / 2 - LOGO_DISPLACE_PX;
        canvas.drawText(titleText, TEXT_MARGIN_START,
                heightCenter, textPaint);
        canvas.drawText(optionalText, TEXT_MARGIN_START,
                heightCenter + SPACE_BETWEEN_TEXT, firstSubTextPaint);
        canvas.drawText(linkText, secondSubTextPaint.measureText(optionalText + EMPTY_SPACE) + TEXT_MARGIN_START,
                heightCenter + SPACE_BETWEEN_TEXT, secondSubTextPaint);
    }

}
