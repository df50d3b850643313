/*
 * Overrides the measure specs before normal FrameLayout measuring. With a positive ratio, one side
 * is read from the parent's spec and the other is derived from it, and both are passed on as
 * EXACTLY. setRatio and setScreenOrientation each request a new layout so the rule is applied
 * again.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose sides keep a width:height ratio: in portrait the height follows the width, in
 * landscape the width follows the height. A ratio of 0 measures as a plain frame.
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            // Only this exact landscape constant gives height-driven sizing; any other orientation
            // value, such as reverse or sensor landscape, takes the portrait branch.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // The width is the height times the ratio, truncated: a 500px height at ratio 1.78
                // gives 890px.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // The height is the width over the ratio, truncated: 1080px at ratio 16/9 gives
                // 607.49… and so 607px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
