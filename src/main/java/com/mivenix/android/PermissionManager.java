/*
 * Checks Android runtime permissions and, when one is missing, walks the user through explanation
 * dialogs before asking the system for it. askForPermission is the entry point: a granted
 * permission returns true at once, otherwise it opens a microphone or storage dialog whose OK
 * button calls requestPermissions with one of the two request codes defined here. The calling
 * activity receives the answer through its own permission-result callback, where
 * checkPermissionResults can read the grant array. showPermissionSettingsDialog is a separate
 * helper that sends the user to the app's page in system settings.
 */
package com.mivenix.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class PermissionManager {
    /**
     * Request codes handed to requestPermissions; the activity's result callback receives the same
     * number back, so the two values must stay distinct.
     */
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    public static final int PERMISSION_CAPTURE_AUDIO_OUTPUT = 2;

    /**
     * Compares the current grant state with PERMISSION_GRANTED, so a denied permission and one
     * never asked for both read as false.
     */
    private static boolean checkSinglePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The return value reflects only the state at call time: false means a dialog is now showing
     * and any grant arrives later through the activity's request callback. A permission other than
     * RECORD_AUDIO or WRITE_EXTERNAL_STORAGE shows no dialog yet still returns false.
     */
    public static boolean askForPermission(Activity activity, String permission) {
        boolean granted = true;
        if (!checkSinglePermission(activity, permission)) {
            showPermissionInfoDialog(activity, permission);
            granted = false;
        }
        return granted;
    }

    /**
     * RECORD_AUDIO selects the microphone text and every other permission gets the storage text.
     * Because the dialog is not cancelable, only its two buttons close it.
     */
    public static void showPermissionSettingsDialog(final Activity activity, final String permission) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(R.string.permission_settings);
        // Customize message based upon permission needed
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            alertDialogBuilder.setMessage(R.string.microphone_permission_settings_message);
        } else {
            alertDialogBuilder.setMessage(R.string.storage_permission_settings_message);
        }
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.settings, (dialog, id) -> {
                    // Opens this app's own detail page in system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * True only if every entry is PERMISSION_GRANTED; the loop stops at the first denial. An empty
     * array returns false.
     */
    public static boolean checkPermissionResults(int[] grantResults) {
        boolean result = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Maps the permission to its request code, title, explanation and denial message; a permission
     * matching neither case falls out of the switch and nothing is shown.
     */
    private static void showPermissionInfoDialog(final Activity activity, final String permission) {
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                buildPermissionInfoDialog(activity, permission, PermissionManager.PERMISSION_CAPTURE_AUDIO_OUTPUT,
                        activity.getString(R.string.microphone_permission_title),
                        activity.getString(R.string.microphone_permission_message),
                        R.string.microphone_permission_denied_message);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                buildPermissionInfoDialog(activity, permission, PermissionManager.PERMISSION_WRITE_EXTERNAL_STORAGE,
                        activity.getString(R.string.write_external_storage_title),
                        activity.getString(R.string.lz_gram_save_generate_storage_message),
                        R.string.storage_permission_denied_message);
                break;
        }
    }

    /**
     * OK passes just this one permission to requestPermissions under requestCode. "Don't allow"
     * dismisses this dialog and opens a second one showing deniedMessageRes, with no system
     * request made. cancelable(false) keeps the back key and outside taps from skipping the
     * choice.
     */
    private static void buildPermissionInfoDialog(final Activity activity, final String permission,
                                                  final int requestCode, String title, String message,
                                                  final int deniedMessageRes) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .titleColorRes(R.color.black)
                .content(message)
                .contentColorRes(R.color.black)
                .positiveText(android.R.string.ok)
                .positiveColorRes(R.color.lz_dark_red)
                .onPositive((dialog, which) -> ActivityCompat.requestPermissions(activity,
                        new String[]{permission}, requestCode))
                .negativeColorRes(R.color.lz_dark_red)
                .negativeText(R.string.dont_allow)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    new MaterialDialog.Builder(activity)
                            .title(R.string.thank_you)
                            .titleColorRes(R.color.black)
                            .content(deniedMessageRes)
                            .contentColorRes(R.color.black)
                            .positiveText(R.string.ok)
                            .positiveColorRes(R.color.lz_dark_red)
                            .show();
                }).backgroundColorRes(R.color.white).cancelable(false).show();
    }
}
