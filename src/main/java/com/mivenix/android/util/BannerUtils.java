package com.mivenix.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mivenix.android.DeviceController;
import com.mivenix.android.activity.MainActivity;
import com.mivenix.android.activity.WalkthroughActivity;
import com.mivenix.android.model.BannerActionType;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.model.DemoTitle;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetDemoTitleRequest;
import com.mivenix.android.storage.UserSharedPreferences;

/**
 * Opens what a banner points to.
 */
public final class BannerUtils {

    private static final String TAG = BannerUtils.class.getSimpleName();

    /**
     * Query parameter that carries the banner's action type inside its link.
     */
    private static final String ACTION_PARAMETER = "actn";
    private static final String SECTION_PATH = "/section/";

    public interface OnDemoTitleFetchedListener {
        void onSuccess(DemoTitle demoTitle);

        void onFailure();
    }

    private BannerUtils() {
    }

    /**
     * Adds the action type to the link, so openDeepLink can tell a "see in action" or onboarding
     * banner from a plain link. No type, or NONE, leaves the link as it is.
     */
    public static Uri getParsedUri(Uri link, BannerActionType actionType) {
        if (actionType == null || actionType == BannerActionType.NONE) {
            return link;
        }
        return link.buildUpon().appendQueryParameter(ACTION_PARAMETER, actionType.name()).build();
    }

    /**
     * A "see in action" link fetches the demo title for the user's languages and hands it to the
     * listener; any failure calls onFailure. An onboarding link shows the walkthrough. A link
     * whose path holds "/section/" goes back to MainActivity, which opens that section. Any other
     * non-empty link is viewed by whatever app handles it.
     */
    public static void openDeepLink(Context context, Uri link, OnDemoTitleFetchedListener listener) {
        String action = link.isHierarchical() ? link.getQueryParameter(ACTION_PARAMETER) : null;
        String path = link.getPath();
        if (BannerActionType.SEE_IN_ACTION.name().equals(action)) {
            fetchDemoTitle(context, listener);
        } else if (BannerActionType.ONBOARDING_CARDS.name().equals(action)) {
            context.startActivity(new Intent(context, WalkthroughActivity.class));
        } else if (path != null && path.contains(SECTION_PATH)) {
            context.startActivity(new Intent(context, MainActivity.class)
                    .setData(link)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (!link.toString().isEmpty()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, link));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No app can open " + link);
            }
        }
    }

    private static void fetchDemoTitle(Context context, OnDemoTitleFetchedListener listener) {
        RetrofitManager.getInstance(context)
                .buildGetDemoTitleCall(context, new GetDemoTitleRequest(
                        DeviceController.getAndroidPlatform(context),
                        UserSharedPreferences.readNativeLanguageCode(context),
                        UserSharedPreferences.readLearningLanguageCode(context),
                        DeviceController.getTitleDownloadQuality(context)))
                .enqueue(new CallbackErrorHandler<CallResultWrapper<DemoTitle>, DemoTitle>(context) {
                    @Override
                    public void onSuccess(DemoTitle demoTitle) {
                        listener.onSuccess(demoTitle);
                    }

                    @Override
                    public void onApiError(int errorCode) {
                        listener.onFailure();
                    }

                    @Override
                    public void onServerError(int errorCode) {
                        listener.onFailure();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        listener.onFailure();
                    }
                });
    }
}
