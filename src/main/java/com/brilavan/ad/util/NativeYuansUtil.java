package com.brilavan.ad.util;

import android.view.View;
import android.view.ViewGroup;

public class NativeYuansUtil {

    /** Makes a platform's media view as wide as its container. */
    public static void setWidth(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
    }
}
