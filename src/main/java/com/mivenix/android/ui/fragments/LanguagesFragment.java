/*
 * Lets the user pick a native and a learning language and saves the choice on the server. On view
 * creation, the languages from the activity's config are split into active and inactive lists. The
 * current choice is set from the codes saved in preferences. Touching either field opens a dialog
 * whose radio buttons select an active language and dismiss it; inactive languages are listed but
 * not clickable. The update button sends both codes; on success it stores them locally and
 * restarts MainActivity.
 */
package com.mivenix.android.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.activity.BaseActivityPresenter;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.Language;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.UpdateLangsRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;

import java.util.ArrayList;
import java.util.List;

public class LanguagesFragment extends Fragment {
    /**
     * Current selections. They are set from saved preferences or a dialog pick, and they stay null
     * when no active language matches, which blocks the update button.
     */
    Language nativeLanguage;
    Language learningLanguage;

    @BindView(R.id.learning_language_view) AutoCompleteTextView learningLanguageView;
    @BindView(R.id.native_language_view) AutoCompleteTextView nativeLanguageView;

    @BindView(R.id.update_button) ColoredButton updateButton;

    /**
     * Config languages split by isActive, keeping config order. Only the active list feeds
     * selectable buttons.
     */
    private List<Language> languages;
    private List<Language> inactiveLanguages;
    private Unbinder unbinder;

    /**
     * This is true while an update request is in flight, so repeated taps send no duplicate
     * request. Every callback path resets it.
     */
    boolean updatingLanguages;

    public static LanguagesFragment newInstance() {
        return new LanguagesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_languages, container, false);
        unbinder = ButterKnife.bind(this, view);
        // With a null input type the fields take no typing and act only as triggers for the picker
        // dialogs.
        learningLanguageView.setInputType(InputType.TYPE_NULL);
        nativeLanguageView.setInputType(InputType.TYPE_NULL);
        fetchLanguages();

        return view;
    }

    @OnClick(R.id.update_button)
    public void onUpdateButtonClick() {
        // The Wi-Fi check runs last, so it is asked only once the flag and both languages pass.
        if (!updatingLanguages && nativeLanguage != null && learningLanguage != null
                && ((BaseActivity) getActivity()).checkWifiAndAsk()) {
            // Nothing is sent while either language is unset. Equal codes are rejected here,
            // before any request is made.
            if (nativeLanguage.getCode().equals(learningLanguage.getCode())) {
                ((BaseActivity) getActivity()).showToast(R.string.languages_must_be_different);
            } else {
                attemptUpdateLanguages();
            }
        }
    }

    /**
     * Sets the in-flight flag before enqueueing. Each of the four callbacks clears it before
     * anything else, so a retry is possible after any outcome.
     */
    private void attemptUpdateLanguages() {
        updatingLanguages = true;
        UpdateLangsRequest request = new UpdateLangsRequest(nativeLanguage.getCode(), learningLanguage.getCode());
        RetrofitManager.getInstance(getContext()).buildUpdateLangsCall(getContext(), request)
                .enqueue(new CallbackErrorHandler<CallResultWrapper<Boolean>, Boolean>(getContext()) {
                    @Override
                    public void onSuccess(Boolean result) {
                        updatingLanguages = false;
                        // The result is applied only while the fragment is attached to an
                        // activity. The flag is still cleared either way.
                        if (!isDetached() && getActivity() != null) {
                            // A false result from the server is treated like an API error and
                            // shows the same toast.
                            if (!result) {
                                ((BaseActivityPresenter) getActivity()).showToast(R.string.api_message_error);
                            } else {
                                ((BaseActivity) getActivity()).dismissProgressDialog();

                                // The codes are saved locally only after the server accepts them,
                                // so preferences never hold an unconfirmed pair.
                                UserSharedPreferences.saveNativeLanguageCode(getContext(), nativeLanguage.getCode());
                                UserSharedPreferences.saveLearningLanguageCode(getContext(), learningLanguage.getCode());
                                Intent intent = new Intent(getActivity(), MainActivity.class)
                                        .putExtra("updateLanguage", true);
                                startActivity(intent);
                                // MainActivity is started with the "updateLanguage" extra, and the
                                // current activity is finished so it does not stay on the back
                                // stack.
                                getActivity().finish();
                            }
                        }
                    }

                    @Override
                    public void onApiError(int code) {
                        updatingLanguages = false;
                        if (!isDetached() && getActivity() != null)
                            ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                    }

                    @Override
                    public void onServerError(int code) {
                        updatingLanguages = false;
                        if (!isDetached() && getActivity() != null)
                            ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        updatingLanguages = false;
                        if (!isDetached() && getActivity() != null)
                            ((BaseActivity) getActivity()).showToast(R.string.api_message_error);
                    }
                });
    }

    /**
     * Matches each language against the saved native and learning codes. When codes repeat in the
     * list, the last match wins; with no match, the field stays null and its text is unchanged.
     */
    private void getLanguagesFromUserPrefs(List<Language> languages) {
        for (Language language : languages) {
            if (language.getCode().equals(UserSharedPreferences.readNativeLanguageCode(getContext().getApplicationContext()))) {
                nativeLanguage = language;
                nativeLanguageView.setText(nativeLanguage.getDisplayName());
            }
            if (language.getCode().equals(UserSharedPreferences.readLearningLanguageCode(getContext()))) {
                learningLanguage = language;
                learningLanguageView.setText(learningLanguage.getDisplayName());
            }
        }
    }

    private void fetchLanguages() {
        // This assumes the activity is a BaseActivityPresenter with a loaded config. Both lists
        // are sized to the full count, so neither grows.
        List<Language> configLanguages = ((BaseActivityPresenter) getActivity()).getConfig().getLanguages();
        int size = configLanguages.size();
        languages = new ArrayList<>(size);
        inactiveLanguages = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Language language = configLanguages.get(i);
            if (language.isActive()) {
                languages.add(language);
            } else {
                inactiveLanguages.add(language);
            }
        }

        // The saved choice is resolved only against active languages, so a saved inactive language
        // leaves its field unset.
        getLanguagesFromUserPrefs(languages);
        setupDialogs();
    }

    /**
     * Adds one radio button per active language to the dialog's group. The current choice for the
     * given type is pre-checked, and a pick stores it, updates the field and closes the dialog.
     */
    private void setupActiveRadioGroup(final Dialog dialog, final LanguageType type) {

        RadioGroup radioGroup = dialog.findViewById(R.id.language_radio_group);
        if (languages != null) {
            for (int i = 0; i < languages.size(); i++) {
                final Language language = languages.get(i);
                AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
                radioButton.setText(language.getDisplayName());
                radioButton.setContentDescription(language.getCode());
                radioButton.setTextSize(16);
                int paddingVertical = 32;
                // setPadding takes pixels, so this gives 32 px above and below. The earlier
                // setTextSize(16) is in sp.
                radioButton.setPadding(0, paddingVertical, 0, paddingVertical);
                radioGroup.addView(radioButton);

                if (language.isActive()) {
                    // A button is pre-checked only when its code matches the selection for this
                    // dialog's type. For example, the learning dialog never checks the native
                    // language.
                    if ((nativeLanguage != null && nativeLanguage.getCode().equals(language.getCode()) && (type == LanguageType.NATIVE))
                            || (learningLanguage != null && learningLanguage.getCode().equals(language.getCode()) && (type == LanguageType.LEARNING))) {
                        radioButton.setChecked(true);
                    }

                    // The listener is attached after the pre-check, so checking the current
                    // language while building does not fire it or close the dialog.
                    radioButton.setOnCheckedChangeListener((compoundButton, checked) -> {
                        if (checked) {
                            if (type == LanguageType.NATIVE) {
                                nativeLanguage = language;
                                nativeLanguageView.setText(nativeLanguage.getDisplayName());
                            } else {
                                learningLanguage = language;
                                learningLanguageView.setText(learningLanguage.getDisplayName());
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Lists inactive languages in their own group as non-clickable buttons, so they are shown but
     * cannot be chosen.
     */
    private void setupInactiveRadioGroup(final MaterialDialog materialDialog) {

        RadioGroup radioGroup = (RadioGroup) materialDialog.findViewById(R.id.inactive_radio_group);
        if (inactiveLanguages != null) {
            for (int i = 0; i < inactiveLanguages.size(); i++) {
                Language language = inactiveLanguages.get(i);
                AppCompatRadioButton radioButton = new AppCompatRadioButton(getContext());
                radioButton.setText("" + language.getDisplayName());
                radioButton.setClickable(false);
                radioButton.setTextSize(16);
                int paddingVertical = 32;
                radioButton.setPadding(0, paddingVertical, 0, paddingVertical);
                radioGroup.addView(radioButton);
            }
        }
    }

    /**
     * Each touch release on a field builds and shows a new dialog. The radio groups are then
     * filled for that dialog, with NATIVE or LEARNING picking which selection a tap changes.
     */
    private void setupDialogs() {
        nativeLanguageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.primary_language_question)
                        .customView(R.layout.languages_dialog_layout, true)
                        .build();
                materialDialog.show();
                setupActiveRadioGroup(materialDialog, LanguageType.NATIVE);
                setupInactiveRadioGroup(materialDialog);
            }
            // Returning false lets the touch go on to the field's own handling.
            return false;
        });

        learningLanguageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.learning_language_question)
                        .customView(R.layout.languages_dialog_layout, true)
                        .build();
                materialDialog.show();
                materialDialog.show();
                setupActiveRadioGroup(materialDialog, LanguageType.LEARNING);
                setupInactiveRadioGroup(materialDialog);
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings made in onCreateView, so views are not held after the
        // view is destroyed.
        unbinder.unbind();
    }

    /**
     * Tells setupActiveRadioGroup which selection and text field a dialog updates.
     */
    private enum LanguageType {
        NATIVE, LEARNING
    }
}
