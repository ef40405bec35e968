/*
 * Shows one creator's profile: photo, name, HTML-formatted bio text and an optional video that
 * starts on its own. The bio request is not started in onCreate; it starts from
 * onFetchConfigReady, which takes the creator key from the intent and enqueues a request together
 * with the user's stored native and learning language codes. On success the response is kept in
 * creatorBio and copied into the views. Every failure path instead dismisses the progress dialog
 * and swaps the scroll view with the no-internet layout, whose settings button opens Wi-Fi
 * settings.
 */
package com.mivenix.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bg.devlabs.fullscreenvideoview.FullscreenVideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.R;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.CreatorBio;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetCreatorBioRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.image.CircleImageView;

public class CreatorBioActivity extends SearchMenuActivity {

    @BindView(R.id.creator_image_view)
    CircleImageView creatorImageView;
    @BindView(R.id.creator_name_view)
    TextView creatorNameView;
    @BindView(R.id.creator_bio_text)
    TextView creatorBioText;
    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.creator_image_text_container)
    LinearLayout creatorImageTextContainer;
    @BindView(R.id.main_scroll_view)
    ScrollView mainScrollView;
    @BindView(R.id.fullscreen_video_view)
    FullscreenVideoView fullscreenVideoView;

    /**
     * Creator identifier sent in the bio request; it is assigned in onFetchConfigReady just before
     * fetchCreatorBio reads it.
     */
    private String key;

    /**
     * Last successful response; populateViews reads it without a null check, so it must be
     * assigned first, as onSuccess does.
     */
    CreatorBio creatorBio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creator_bio);
        ButterKnife.bind(this);
        getSupportActionBar().setTitle(R.string.creator_bio);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        fetchConfig(savedInstanceState);
    }

    @Override
    public void onFetchConfigReady() {
        super.onFetchConfigReady();
        showProgressDialog();
        // The creator key comes either as an extra or as the deep link path
        if (getIntent().hasExtra("key")){
            key = getIntent().getStringExtra("key");
        }else{
            // Every slash is removed, not only the leading one: a path "/abc" gives "abc" and
            // "/a/b" gives "ab".
            key = (getIntent().getData().getPath()).replace("/","");
        }
        fetchCreatorBio();
    }

    private void fetchCreatorBio() {
        String nativeLanguageCode = UserSharedPreferences.readNativeLanguageCode(getApplicationContext());
        String learningLanguageCode = UserSharedPreferences.readLearningLanguageCode(getApplicationContext());
        // The language codes are read from preferences at request time, so the bio comes back for
        // the current language pair.
        RetrofitManager.getInstance(getApplicationContext())
                .buildGetCreatorBioCall(this,
                        new GetCreatorBioRequest(nativeLanguageCode, learningLanguageCode, key))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<CreatorBio>, CreatorBio>(this) {
            @Override
            public void onSuccess(CreatorBio result) {
                // The response can arrive after the user has left the screen; views are then left
                // untouched.
                if (!isFinishing()) {
                    creatorBio = result;
                    // populateViews also dismisses the progress dialog, so the video setup below
                    // runs after the dialog is gone.
                    populateViews();
                    String videoURL = creatorBio.getVideoURL();
                    // An empty URL hides the player; any other value makes it visible, loads that
                    // URL and lets it start playing automatically.
                    if (!videoURL.equals("")){
                        fullscreenVideoView.setVisibility(View.VISIBLE);
                        fullscreenVideoView
                                .videoUrl(videoURL)
                                .enableAutoStart();
                    }else {
                        fullscreenVideoView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onApiError(int statusCode) {
                // The API error, server error and failure callbacks all react the same way, so the
                // user sees the no-internet layout whatever the cause.
                if (!isFinishing()) {
                    dismissProgressDialog();
                    BaseActivity.swapViewVisibility(mainScrollView, noInternetLayout);
                    toggleHelpIconVisibility(false);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    BaseActivity.swapViewVisibility(mainScrollView, noInternetLayout);
                    toggleHelpIconVisibility(false);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    BaseActivity.swapViewVisibility(mainScrollView, noInternetLayout);
                    toggleHelpIconVisibility(false);
                }
            }
        });
    }

    /**
     * An empty photo URL shows the bundled placeholder drawable instead of loading an image; the
     * progress dialog is only dismissed once every view is filled.
     */
    void populateViews() {
        if (creatorBio.getPhotoURL().isEmpty()){
            creatorImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.creator_empty));
        }else{
            creatorImageView.load(creatorBio.getPhotoURL());
        }
        creatorNameView.setText(creatorBio.getName());
        // The two-argument Html.fromHtml exists from API 24 (N); legacy mode keeps the same
        // paragraph handling as the one-argument form used on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            creatorBioText.setText(Html.fromHtml(creatorBio.getBioText(), Html.FROM_HTML_MODE_LEGACY));
        else
            creatorBioText.setText(Html.fromHtml(creatorBio.getBioText()));
        dismissProgressDialog();
        toggleHelpIconVisibility(false);
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        // Lets the user reach Wi-Fi settings from the error screen.
        openWiFiSettings();
    }
}
