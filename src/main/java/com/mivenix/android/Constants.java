package com.mivenix.android;

/**
 * Sizes in pixels, converted from dp with the system display metrics when the class loads. The
 * name gives the size in dp.
 */
public final class Constants {

    public static final int PX_2 = DeviceController.convertDpToPx(2);
    public static final int PX_8 = DeviceController.convertDpToPx(8);
    public static final int PX_16 = DeviceController.convertDpToPx(16);
    public static final int PX_46 = DeviceController.convertDpToPx(46);

    private Constants() {
    }
}
