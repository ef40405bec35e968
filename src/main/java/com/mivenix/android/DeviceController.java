package com.mivenix.android;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivenix.android.network.ApiHelper;

/**
 * What the app needs to know about the device: its kind, connection and screen.
 */
public final class DeviceController {

    public enum ConnectionStatus {
        NO_CONNECTION,
        MOBILE_DATA,
        WI_FI
    }

    /**
     * Screens at least this wide in their shortest side count as tablets.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Longest screen side, in pixels, from which the high and medium title qualities are chosen.
     */
    private static final int HIGH_QUALITY_MIN_PX = 1920;
    private static final int MEDIUM_QUALITY_MIN_PX = 1280;

    private DeviceController() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * True while a network is connected or connecting, the same check CacheInterceptor makes.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * The platform code the server knows this device by: "APAD" for a tablet, else "APHONE".
     */
    public static String getAndroidPlatform(Context context) {
        return isTablet(context) ? "APAD" : "APHONE";
    }

    /**
     * Picks the image quality of downloaded titles from the longest side of the screen in pixels,
     * since pages are shown fullscreen.
     */
    public static String getTitleDownloadQuality(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int longestSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (longestSide >= HIGH_QUALITY_MIN_PX) {
            return ApiHelper.TITLE_QUALITY_HIGH;
        } else if (longestSide >= MEDIUM_QUALITY_MIN_PX) {
            return ApiHelper.TITLE_QUALITY_MEDIUM;
        }
        return ApiHelper.TITLE_QUALITY_LOW;
    }

    /**
     * For example "Google Pixel 7", or just the model when it already starts with the maker.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * 0 when the system does not define the dimension.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context.getResources(), "status_bar_height");
    }

    /**
     * 0 when the system does not define the dimension.
     */
    public static int getNavigationBarHeight(Resources resources) {
        return getSystemDimension(resources, "navigation_bar_height");
    }

    private static int getSystemDimension(Resources resources, String name) {
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Width available to the app in the current orientation, in dp.
     */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Height available to the app in the current orientation, in dp.
     */
    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    /**
     * Uses the system display metrics, so it needs no Context.
     */
    public static int convertDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
