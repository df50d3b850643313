package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.out.Campaign;

/**
 * Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). It renders no video: a dark frame with the campaign's name, emptied by destory().
 */
public class MBMediaView extends FrameLayout {

    public MBMediaView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#263238"));
    }

    public void setAllowVideoRefresh(boolean allow) {
    }

    public void setAllowLoopPlay(boolean allow) {
    }

    public void setProgressVisibility(boolean visible) {
    }

    public void setNativeAd(Campaign campaign) {
        TextView name = new TextView(getContext());
        name.setText(campaign.getAppName());
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void destory() {
        removeAllViews();
    }
}
