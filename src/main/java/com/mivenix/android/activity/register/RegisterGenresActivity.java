/*
 * Lets a newly registering user pick genres and sends the picks to the server. Once the config
 * fetch started in onCreate is ready, one checkbox per configured genre is added to the radio
 * group; each check change toggles that genre's key in genreCodes. The continue button posts those
 * keys joined by "|" and, when the server answers true, stores false through saveFirstStartPassed,
 * broadcasts a login success, opens MainActivity and closes this screen; any failure shows an
 * error toast.
 */
package com.mivenix.android.activity.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Genre;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.UpdateGenresRequest;
import com.mivenix.android.storage.UserSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Register Genres Activity
 */

public class RegisterGenresActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.genre_radio_group)
    RadioGroup genreRadioGroup;
    @BindView(R.id.confirm_continue_button)
    TextView confirmContinueButton;
    @BindView(R.id.relative_layout)
    RelativeLayout relativeLayout;

    /**
     * Replaced by the config's list in onFetchConfigReady; until then it is empty and no
     * checkboxes exist.
     */
    private List<Genre> genres = new ArrayList<>();
    /**
     * Keys of the checked genres in the order they were checked, which is also the order sent to
     * the server.
     */
    private List<String> genreCodes = new ArrayList<>();
    private final static int VERTICAL_MARGIN_TOP = 26;
    private final static int VERTICAL_MARGIN_BOTTOM = 26;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_genres);
        ButterKnife.bind(this);
        fetchConfig(savedInstanceState);
        getSupportActionBar().setTitle(R.string.registration);
    }

    @Override
    protected void onFetchConfigReady() {
        genres = getConfig().getGenres();
        setupRadioGroup();
    }

    @OnClick(R.id.confirm_continue_button)
    public void onClick() {
        updateGenresCall();
    }

    /**
     * setup radio group with Checkbox based genres list
     */
    private void setupRadioGroup() {
        for (int i = 0; i < genres.size(); i++) {
            final Genre genre = genres.get(i);
            // Checkboxes rather than radio buttons, so the RadioGroup does not make them exclusive
            // and several genres can be picked.
            final AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
            checkBox.setTextColor(Color.BLACK);
            checkBox.setText(genre.getName());
            checkBox.setContentDescription(genre.getKey());
            checkBox.setTextSize(20);
            // Padding is in pixels, 26 above and below each box, while the text size of 20 is in
            // scaled pixels.
            checkBox.setPadding(0, VERTICAL_MARGIN_TOP, 0, VERTICAL_MARGIN_BOTTOM);
            genreRadioGroup.addView(checkBox);

            // The listener ignores isChecked and toggles by name, so it relies on each change
            // flipping the box exactly once to keep genreCodes in step with the checked boxes.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> addOrRemoveGenre(checkBox.getText().toString(), genres, genreCodes));
        }
    }

    /**
     * add or remove genre from selected genres list depending on the input
     */
    private void addOrRemoveGenre(String genreName, List<Genre> genres, List<String> genreCodes) {
        // If several genres share a name, checking adds every match's key, but unchecking removes
        // only the first key found and returns, leaving the rest.
        for (int j = 0; j < genres.size(); j++) {
            if (genreName.equals(genres.get(j).getName())) {
                if (genreCodes.contains(genres.get(j).getKey())) {
                    genreCodes.remove(genres.get(j).getKey());
                    return;
                }
                genreCodes.add(genres.get(j).getKey());
            }
        }
    }

    /**
     * send the selected genres to the server
     */
    private void updateGenresCall() {
        // Sends the keys as they stand at the click; with nothing checked the request carries an
        // empty string.
        RetrofitManager.getInstance(this).buildUpdateGenresCall(this, new UpdateGenresRequest(getGenres()))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(this) {
            @Override
            public void onSuccess(Boolean status) {
                // Each callback returns early once the activity is finishing, so no dialog or
                // toast work touches a closing screen.
                if (isFinishing()) return;
                dismissProgressDialog();
                if (!status) {
                    showToast(R.string.api_message_error);
                } else {
                    UserSharedPreferences.saveFirstStartPassed(getApplicationContext(), false);
                    Intent loginEvent = new Intent("login_logout_event").putExtra("broadcast_message", "login_success");
                    LocalBroadcastManager.getInstance(RegisterGenresActivity.this).sendBroadcast(loginEvent);
                    startActivity(new Intent(RegisterGenresActivity.this, MainActivity.class).putExtra("comes_from_register", true));
                    finish();
                }
            }

            @Override
            public void onApiError(int errorCode) {
                if (isFinishing()) return;
                dismissProgressDialog();
                showToast(R.string.api_message_error);
            }

            @Override
            public void onServerError(int statusCode) {
                if (isFinishing()) return;
                dismissProgressDialog();
                showToast(R.string.api_message_error);
            }

            @Override
            public void onFailure(Throwable t) {
                if (isFinishing()) return;
                dismissProgressDialog();
                showToast(R.string.api_message_error);
            }
        });
    }

    /**
     * separate the selected genres codes list with "|" as "1|2|3"
     *
     * @return cleaned genres codes list
     */
    private String getGenres() {
        // Strips what List.toString adds, so keys 1, 2, 3 print as "[1, 2, 3]" and become "1|2|3";
        // brackets, spaces or commas inside a key would be changed too.
        return genreCodes.toString().replace("[", "").replace("]", "").replace(" ", "").replace(",", "|");
    }
}
