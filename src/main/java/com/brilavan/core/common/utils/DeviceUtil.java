/*
 * Packs the current display metrics' pixel width and height into a Size; these follow the current
 * orientation.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /** The display's size in px. */
    public static Size getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
