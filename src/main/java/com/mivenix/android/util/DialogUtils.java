package com.mivenix.android.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mivenix.android.R;
import com.mivenix.android.delegate.download.comic.OnDialogPasswordMatchListener;
import com.mivenix.android.storage.UserSharedPreferences;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Asks for the account password, which also guards the parental controls. On OK the typed
     * text is compared with the password stored at login and the listener hears whether it
     * matched. Cancel just closes the dialog.
     */
    public static void showPasswordDialog(Context context, OnDialogPasswordMatchListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
        EditText passwordView = dialogView.findViewById(R.id.dialog_password_edit_text);
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_password_title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String password = passwordView.getText().toString();
                    if (password.equals(UserSharedPreferences.readPassword(context))) {
                        listener.onPasswordMatchSuccess();
                    } else {
                        listener.onPasswordMatchFailed();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
