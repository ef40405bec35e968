/*
 * Runs a two-step language picker in one activity class: the first step picks the native language
 * and the second the learning language. A nativeLanguageCode extra in the intent selects the
 * second step. The first step relaunches this activity with the picked code, and the second saves
 * both codes and opens the terms screen. Config languages are split into active ones, shown as
 * checkable radio buttons, and inactive ones, shown but not clickable. Back from the second step
 * starts the first step again.
 */
package com.mivenix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.model.Language;
import com.mivenix.android.storage.UserSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ReusableLanguageActivity extends BaseActivity {
    @BindView(R.id.button_layout)
    RelativeLayout buttonLayout;
    @BindView(R.id.next_done_button)
    Button nextDoneButton;
    @BindView(R.id.language_radio_group)
    RadioGroup languageRadioGroup;
    @BindView(R.id.question_text_view)
    TextView questionTextView;
    @BindView(R.id.back_arrow_button)
    AppCompatImageView backArrowButton;
    @BindView(R.id.inactive_radio_group)
    RadioGroup inactiveRadioGroup;
    @BindView(R.id.logo_image)
    AppCompatImageView logoImage;

    private Unbinder unbinder;
    /**
     * Empty during the first step; the second step reads it from the intent.
     */
    private String nativeLanguageCode = "";
    private List<Language> languages = new ArrayList<>();
    private List<Language> inactiveLanguages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reusable_language);
        unbinder = ButterKnife.bind(this);
        fetchConfig(savedInstanceState);
    }

    @Override
    public void onFetchConfigReady() {
        fetchLanguages();
    }

    private void fetchLanguages() {
        // Splits the config languages by isActive and keeps their order in each list.
        List<Language> tempLanguages = getConfig().getLanguages();
        int tempLanguageSize = tempLanguages.size();

        for (int i = 0; i < tempLanguageSize; i++) {
            Language tempLanguage = tempLanguages.get(i);
            if (tempLanguage.isActive()) {
                languages.add(tempLanguage);
            } else {
                inactiveLanguages.add(tempLanguage);
            }
        }

        // Must run before the active group is built, because in the second step it removes the
        // native language from languages.
        handleIntent();
        setupRadioGroup(languageRadioGroup, languages, true);
        setupRadioGroup(inactiveRadioGroup, inactiveLanguages, false);

        backArrowButton.setOnClickListener((View view) -> {
            backArrowButton.setVisibility(View.GONE);
            this.onBackPressed();
        });
    }

    private void setupRadioGroup(RadioGroup radioGroup, List<Language> input, boolean isClickable) {
        if (input != null) {
            for (int i = 0; i < input.size(); i++) {
                Language language = input.get(i);
                AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
                radioButton.setText(language.getDisplayName());
                radioButton.setClickable(isClickable);
                radioButton.setContentDescription(language.getCode());
                radioButton.setTextSize(16);
                radioButton.setPadding(0,32,0,32);
                radioGroup.addView(radioButton);
            }
            // Only the clickable group gets a default selection, its first button, so a checked id
            // exists whenever any button is present.
            if (isClickable && radioGroup.getChildCount() > 0)
                radioGroup.check(radioGroup.getChildAt(0).getId());
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (!intent.hasExtra("nativeLanguageCode")) {
            backArrowButton.setVisibility(View.GONE);
            nextDoneButton.setText(R.string.next);
            nextDoneButton.setOnClickListener(view -> onNextClicked());
            questionTextView.setText(R.string.primary_language_question);
        } else {
            backArrowButton.setVisibility(View.VISIBLE);
            nativeLanguageCode = intent.getStringExtra("nativeLanguageCode");
            removeNativeLanguage();
            nextDoneButton.setText(R.string.done);
            nextDoneButton.setOnClickListener(view -> onDoneClicked());
            questionTextView.setText(R.string.learning_language_question);
        }
        setIntent(null);
    }

    private void onNextClicked() {
        Intent intent = new Intent(this, ReusableLanguageActivity.class);

        // Maps the checked button back to a Language by its display text; the first match wins,
        // and with no match nothing happens.
        RadioButton pickedButton = findViewById(languageRadioGroup.getCheckedRadioButtonId());
        for (Language language : languages) {
            if (language.getDisplayName().equals(pickedButton.getText())) {
                intent.putExtra("nativeLanguageCode", language.getCode());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                finish();
                break;
            }
        }
    }

    private void onDoneClicked() {
        Intent intent = new Intent(this, TermsConditionsActivity.class);
        RadioButton pickedButton = findViewById(languageRadioGroup.getCheckedRadioButtonId());

        for (Language language : languages) {
            if (language.getDisplayName().equals(pickedButton.getText())) {
                // Saves the native code carried in from the first step together with the learning
                // code picked here.
                UserSharedPreferences.saveNativeLanguageCode(this, nativeLanguageCode);
                UserSharedPreferences.saveLearningLanguageCode(this, language.getCode());
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.nothing);
                finish();
                break;
            }
        }
    }

    private void removeNativeLanguage() {
        for (Language language : languages) {
            if (language.getCode().equals(nativeLanguageCode)) {
                // Removing during the for-each works only because the break ends the loop before
                // the iterator is used again.
                languages.remove(language);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In the second step, back reopens the first step instead of leaving the flow.
        if (!nativeLanguageCode.equals("")) {
            Intent intent = new Intent(this, ReusableLanguageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @VisibleForTesting
    public List<Language> getLanguages() {
        return languages;
    }
}
