/*
 * Callbacks GlobalMenuDelegate uses to clear system shadows and to open help.
 */
package com.mivenix.android.activity.comicreader;

public interface CoachMarksScreen {

    void clearSystemShadows();
    void onHelpClicked();
}
