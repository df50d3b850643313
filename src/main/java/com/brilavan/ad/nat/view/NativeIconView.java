/*
 * Shows an icon ad as a 60 dp image in a white row, with an 18 dp close button over its top-right
 * corner. initViews downloads the icon, falling back to the ad's image URL, and records only the
 * icon as a click view. showAd places the view from the param's x and y and hands it to the
 * container. It then registers the view with the platform and records show and open_success.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An icon ad: the ad's icon (or its image) with a close button, at the param's x/y or at the
 * right edge.
 */
public class NativeIconView extends BaseNativeView {
    protected LinearLayout row;
    /** Set in initViews: the base constructor runs it before field initializers. */
    protected List<View> clickViews;

    public NativeIconView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initViews() {
        super.initViews();
        clickViews = new ArrayList<>();
        row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = DipUtils.dip2px(getContext(), 60);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        clickViews.add(icon);
        // Prefers the icon URL; when it is empty the ad's image URL is used, and when both are
        // empty no download starts.
        String url = TextUtils.isEmpty(nativeData.getIconUrl()) ? getImageUrl() : nativeData.getIconUrl();
        if (!TextUtils.isEmpty(url)) {
            NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    // Keeps the bitmap in iconBitmap as well as drawing it.
                    iconBitmap = bitmap;
                    icon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String msg) {
                    LogUtil.i("NativeIconView", "load icon failed: " + msg);
                }
            });
        }
        // The close button is not added to clickViews, so it is never handed to the platform as a
        // click view.
        ImageView close = new ImageView(getContext());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        int closeSize = DipUtils.dip2px(getContext(), 18);
        addView(close, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        super.showAd(adParam, container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // getIntValue returns -1 when the key is missing or not a number, so a param without x or
        // y falls to the right-edge case.
        int x = adParam.getIntValue("x");
        int y = adParam.getIntValue("y");
        // Both must be 0 or more. x=40 with y=100 puts the icon 40 px from the left and 100 px
        // from the top; x=40 with y missing (-1) centres it vertically on the right edge.
        if (x >= 0 && y >= 0) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = x;
            params.topMargin = y;
        } else {
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        setLayoutParams(params);
        reportShow(container, adParam.getOpenType());
        nativeData.registerView(this, clickViews, getLayoutParams());
        adParam.onADShow();
        adParam.openSuccess();
    }
}
