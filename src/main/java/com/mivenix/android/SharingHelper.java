/*
 * Shares one video file through a system chooser that lists only apps whose package name contains
 * one of a fixed set of words, plus the default SMS app, each given a caption meant for it.
 * Callers chain Builder(), with, file, fileType and share; each step's return type exposes only
 * the next step. fileType must follow with because it reads strings from that activity and stores
 * the three captions for the chosen kind in the builder's own SharingHelper. share then dispatches
 * to shareLzGram or shareStory, which differ only in the chooser title they pass to shareVideo.
 */
package com.mivenix.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Use SharingHelper to share a video file to other apps on your phone.
 * The Builder supports a fluent interface pattern to allow simple chaining of methods so your code
 * is neatly formatted and easy to read.
 * share() MUST be called on the Builder chain to actually share anything.
 */

public class SharingHelper {
    private static final String TAG = SharingHelper.class.getSimpleName();
    private static final String VIDEO_TYPE = "video/*";
    private static final String TWITTER = "twitter";
    private static final String FACEBOOK = "facebook";
    private static final String MESSAGING = "messaging";
    private static final String INSTAGRAM = "instagram";
    private static final String SLACK = "Slack";
    private static final String SMS_BODY = "sms_body";

    /**
     * Settings.Secure key holding the package name of the default SMS app; if the setting is
     * absent the lookup yields null and no package equals it.
     */
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";

    String instagramMessage;
    String twitterMessage;
    String smsMessage;

    public enum FileShareType {LZGRAM, STORY}

    interface With {
        File with(Activity activity);
    }

    public interface File {
        FileType file(java.io.File file);
    }

    public interface FileType {
        Share fileType(FileShareType fileShareType);
    }

    public interface Share {
        void share();
    }

    /**
     * Each call creates a new Builder, which constructs its own SharingHelper, so the instance
     * this is called on is not used by the chain.
     */
    public With Builder() {
        return new SharingHelper.Builder();
    }

    public static class Builder implements With, File, FileType, Share {
        SharingHelper helper;
        Activity activity;
        java.io.File file;
        FileShareType fileType;

        public Builder() {
            helper = new SharingHelper();
        }

        public File with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public FileType file(java.io.File file) {
            this.file = file;
            return this;
        }

        /**
         * Captions load immediately, so with must already have set the activity; otherwise
         * getString is called on null and throws a NullPointerException.
         */
        public Builder fileType(FileShareType type) {
            fileType = type;
            initMessages();
            return this;
        }

        private void initMessages() {
            switch (fileType) {
                case LZGRAM:
                    helper.twitterMessage = activity.getString(R.string.share_lz_gram_twitter);
                    helper.instagramMessage = activity.getString(R.string.share_lz_gram_instagram);
                    helper.smsMessage = activity.getString(R.string.share_lz_gram_sms);
                    break;
                case STORY:
                    helper.twitterMessage = activity.getString(R.string.share_story_twitter);
                    helper.instagramMessage = activity.getString(R.string.share_story_instagram);
                    helper.smsMessage = activity.getString(R.string.share_story_sms);
                    break;
            }
        }

        public SharingHelper build() {
            assert this.activity != null;
            assert this.file != null;
            assert this.fileType != null;
            return helper;
        }

        public void share() {
            if (fileType == FileShareType.LZGRAM) {
                helper.shareLzGram(activity, file);
            } else {
                helper.shareStory(activity, file);
            }
        }
    }

    /**
     * Builds one explicit ACTION_SEND intent per matching app and hands them to a chooser. If the
     * query for video senders finds nothing, the method ends without any message; if apps exist
     * but none match, a toast reports that none are available.
     */
    private void shareVideo(Activity activity, java.io.File file, int stringRes) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(VIDEO_TYPE);
        String defaultSmsPackage = Settings.Secure.getString(activity.getContentResolver(), SMS_DEFAULT_APPLICATION);

        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolvedInfoActivities = packageManager.queryIntentActivities(shareIntent, 0);
        if (!resolvedInfoActivities.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<>(resolvedInfoActivities.size());
            for (int i = 0, l = resolvedInfoActivities.size(); i < l; ++i) {
                ResolveInfo resInfo = resolvedInfoActivities.get(i);
                // The filter below uses case-sensitive substring checks, so "Slack" matches only
                // its capitalised form while the other words need lower case; the default SMS app
                // matches only by exact package name.
                String packageName = resInfo.activityInfo.packageName;
                /**
                 * Strip out all the apps you don't want on your share chooser dialogs
                 * */
                if (packageName.contains(TWITTER) ||
                        packageName.contains(FACEBOOK) ||
                        packageName.contains(MESSAGING) ||
                        packageName.contains(INSTAGRAM) ||
                        packageName.contains(SLACK) ||
                        packageName.equals(defaultSmsPackage)) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType(VIDEO_TYPE);
                    // The content URI comes from the FileProvider registered under the app's
                    // package name plus ".provider"; FileProvider throws IllegalArgumentException
                    // for a file outside its configured paths.
                    Uri videoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);

                    // Lets the receiving app read the content URI without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Checks run in this order, so a name containing both twitter and instagram
                    // gets the Twitter caption, and Slack also receives instagramMessage. Facebook
                    // and messaging matches get no text unless the package is the default SMS app,
                    // which receives the caption both as sms_body and as EXTRA_TEXT.
                    if (packageName.contains(TWITTER)) {
                        intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                    } else if (packageName.contains(SLACK)) {
                        intent.putExtra(Intent.EXTRA_TEXT, instagramMessage);
                    } else if (packageName.contains(INSTAGRAM)) {
                        intent.putExtra(Intent.EXTRA_TEXT, instagramMessage);
                    } else if (packageName.equals(defaultSmsPackage)) {
                        intent.putExtra(SMS_BODY, smsMessage);
                        intent.putExtra(Intent.EXTRA_TEXT, smsMessage);
                    }
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }
            if (!targetedShareIntents.isEmpty()) {
                // The first intent becomes the chooser's main target and the rest go in
                // EXTRA_INITIAL_INTENTS; with three matches the chooser offers those three apps,
                // one as the main target and two as extras.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), activity.getString(stringRes));

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                // Starting only when something resolves the chooser avoids an
                // ActivityNotFoundException.
                if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(chooserIntent);
                } else {
                    Toast.makeText(activity, R.string.share_no_apps_available, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(activity, R.string.share_no_apps_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    void shareLzGram(Activity activity, java.io.File file) {
        shareVideo(activity, file, R.string.share_your_lz_gram);
    }

    void shareStory(Activity activity, java.io.File file) {
        shareVideo(activity, file, R.string.share_your_story);
    }
}
