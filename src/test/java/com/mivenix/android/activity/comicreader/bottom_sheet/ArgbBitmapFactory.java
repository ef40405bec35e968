package com.mivenix.android.activity.comicreader.bottom_sheet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The host's image decoder for tests under legacy graphics: a file is always decoded to 32-bit
 * pixels, whatever config the caller prefers (a preference a decoder may ignore), because the
 * legacy canvas can only draw 32-bit bitmaps. Use with @Config(shadows = ArgbBitmapFactory.class).
 */
@Implements(BitmapFactory.class)
public class ArgbBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        if (options == null || options.inPreferredConfig == Bitmap.Config.ARGB_8888) {
            return ShadowBitmapFactory.decodeFile(pathName, options);
        }
        Bitmap.Config preferred = options.inPreferredConfig;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            return ShadowBitmapFactory.decodeFile(pathName, options);
        } finally {
            options.inPreferredConfig = preferred;
        }
    }
}
