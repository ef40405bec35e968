/*
 * Lets the user pick a support message category from a dialog, write a message, and send both to
 * the server. setupTypeChooser stores the picked index in selectedType. areInputsValid reads that
 * index, and createMessage sends it. The send button is disabled while the request runs. Each
 * network outcome re-enables it, shows a toast and closes the screen, unless the activity is
 * already finishing.
 */
package com.mivenix.android.activity.support;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.SupportMessage;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.CreateMessageRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.controls.button.ColoredButton;
import com.mivenix.android.ui.controls.text.HintEditText;

public class NewMessageActivity extends BaseActivity {

    @BindView(R.id.type_chooser)
    HintEditText typeChooser;
    @BindView(R.id.message_area)
    HintEditText messageArea;
    @BindView(R.id.send_button)
    ColoredButton sendButton;

    /**
     * Index of the chosen category in the dialog's item array, or -1 while none is chosen; -1
     * makes validation fail and blocks sending.
     */
    private int selectedType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);

        getSupportActionBar().setTitle(R.string.send_message);

        setupTypeChooser();
        setupMessageAreaErrors();

        selectedType = -1;
    }

    private void setupMessageAreaErrors() {
        messageArea.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the message error as soon as the user starts editing, but only when one
                // is showing, so ordinary typing does not reset the field each time.
                if (messageArea.getError() != null && !messageArea.getError().equals("")) {
                    messageArea.setError("");
                    messageArea.setErrorEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void createMessage() {
        // Uses the stored native and learning language codes, the category index and the untrimmed
        // message text; trimming is only applied during validation.
        CreateMessageRequest createMessageRequest = new CreateMessageRequest(
            UserSharedPreferences.readNativeLanguageCode(this),
            UserSharedPreferences.readLearningLanguageCode(this),
            "",
            selectedType,
            messageArea.getText()
        );

        RetrofitManager.getInstance(this).buildCreateMessageCall(this, createMessageRequest).enqueue(new CallbackErrorHandler<CallResultWrapper<SupportMessage>, SupportMessage>(this) {

            @Override
            public void onSuccess(SupportMessage supportMessage) {
                // Each callback checks isFinishing so a late response after the screen has closed
                // does nothing; success and every failure alike close the screen rather than
                // leaving it open for a retry.
                if(!isFinishing()) {
                    showToast(R.string.message_sent);
                    sendButton.setEnabled(true);
                    finish();
                }
            }

            @Override
            public void onApiError(int code) {
                if(!isFinishing()) {
                    showToast(R.string.api_message_error);
                    sendButton.setEnabled(true);
                    finish();
                }
            }

            @Override
            public void onServerError(int code) {
                if(!isFinishing()) {
                    showToast(R.string.api_message_error);
                    sendButton.setEnabled(true);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if(!isFinishing()) {
                    showToast(R.string.api_message_error);
                    sendButton.setEnabled(true);
                    finish();
                }
            }
        });
    }

    private void setupTypeChooser() {
        final CharSequence[] items = new CharSequence[]{
                getString(R.string.account_issue),
                getString(R.string.technical_issue),
                getString(R.string.suggestion)
        };

        typeChooser.getEditText().setOnTouchListener((v, event) -> {
            // The dialog opens only on ACTION_UP, so one tap opens one dialog instead of one per
            // touch event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                new MaterialDialog.Builder(this)
                        .title(R.string.select_type)
                        .items(items)
                        .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                            // The returned boolean tells the dialog whether to accept the choice;
                            // for example, picking the second item gives which = 1, shows items[1]
                            // in the field and moves focus to the message.
                            if (which != -1) {
                                selectedType = which;
                                typeChooser.getEditText().setText(items[selectedType]);

                                typeChooser.setErrorEnabled(false);
                                typeChooser.setError(null);
                                messageArea.requestFocus();
                                return true;
                            } else {
                                selectedType = -1;
                                typeChooser.getEditText().setText("");
                                typeChooser.clearFocus();
                                return false;
                            }
                        }).show();
            }
            // Returning false lets the touch continue to the field's normal handling.
            return false;
        });
        // TYPE_NULL keeps the soft keyboard from opening, so the field works only as a picker.
        typeChooser.getEditText().setInputType(InputType.TYPE_NULL);
    }

    @OnClick(R.id.send_button)
    public void onClick() {
        if (areInputsValid()) {
            // Disabled before the request so repeated taps cannot send duplicates; every callback
            // turns it back on.
            sendButton.setEnabled(false);
            createMessage();
        }
    }

    /**
     * The category is checked first, so when both inputs are missing only the category error
     * shows; a message of only spaces such as "   " trims to length 0 and is rejected.
     */
    private boolean areInputsValid() {
        if (selectedType == -1) {
            typeChooser.setErrorEnabled(true);
            typeChooser.setError(getString(R.string.type_required));
            return false;
        } else if (messageArea.getText().isEmpty() || messageArea.getText().trim().length() == 0) {
            messageArea.setErrorEnabled(true);
            messageArea.setError(getString(R.string.message_required));
            return false;
        }
        return true;
    }
}
