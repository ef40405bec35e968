/*
 * Callbacks that report whether a password entered in a dialog matched.
 */
package com.mivenix.android.delegate.download.comic;

public interface OnDialogPasswordMatchListener {

    void onPasswordMatchSuccess();

    void onPasswordMatchFailed();
}
