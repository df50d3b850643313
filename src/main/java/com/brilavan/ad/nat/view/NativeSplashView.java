/*
 * Shows a full-screen splash ad. initViews draws the ad's big bitmap, or downloads the image and
 * caches it back into the NativeData, then adds a title strip and a skip button. showAd fills the
 * container, registers the image and title with the platform and records only the show. The
 * success event is left to closeAd.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen splash ad: the ad's image, its title and a skip button that closes it.
 */
public class NativeSplashView extends BaseNativeView {
    private List<View> clickViews;

    public NativeSplashView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setBackgroundColor(Color.WHITE);
        clickViews = new ArrayList<>();
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clickViews.add(image);
        // A bitmap already cached on the NativeData is used directly, so a second splash built
        // from the same data skips the download.
        if (nativeData.getBigBitmap() != null) {
            image.setImageBitmap(nativeData.getBigBitmap());
        } else if (!TextUtils.isEmpty(getImageUrl())) {
            NewPictureLoader.getInstance().downPictureBitmap(getContext(), getImageUrl(), new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    nativeData.setBigBitmap(bitmap);
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String msg) {
                    // Records open_fail with -13 and calls the base closeAd directly, bypassing
                    // this class's override so no open_success follows the failure.
                    adParam.openFail("-13", msg);
                    NativeSplashView.super.closeAd();
                }
            });
        }
        TextView title = new TextView(getContext());
        title.setText(nativeData.getTitle());
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.parseColor("#80000000"));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        clickViews.add(title);
        Button skip = new Button(getContext());
        skip.setText("跳过");
        // Goes through the overridden closeAd, so skipping a shown splash records open_success.
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // 16 dp margins on every side keep the skip button off the screen's top-right corner.
        int margin = DipUtils.dip2px(getContext(), 16);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(margin, margin, margin, margin);
        addView(skip, skipParams);
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        super.showAd(adParam, container);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reportShow(container, "splash");
        nativeData.registerView(this, clickViews, getLayoutParams());
        // No openSuccess here; closeAd records it.
        adParam.onADShow();
    }

    /** Closing a shown splash counts as its successful open; a failed image closes it without. */
    @Override
    public void closeAd() {
        // getParent is null when the view was never added to a container, so closing a splash that
        // was not shown records nothing.
        if (adParam != null && getParent() != null) {
            adParam.openSuccess();
        }
        super.closeAd();
    }
}
