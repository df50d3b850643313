package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.core.common.utils.LogUtil;

/**
 * Where ads are shown: over the activity's content.
 */
public class ADContainer {
    private final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    /** Adds the view over the content, with its own layout params or filling it. */
    public void addADView(View view, String type) {
        if (activity == null) {
            LogUtil.e("ad-manager", "ADContainer has no activity for " + type);
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        content.addView(view, params != null ? params : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LogUtil.i("ad-manager", "ADContainer addADView type=" + type);
    }
}
