/*
 * Shows a native ad inside a rectangle chosen by the game. initViews builds a full-size image,
 * loaded asynchronously from the ad's image URL, and a title strip at the bottom, and keeps both
 * as click views. showAd parses view_json into frame layout params and hands the view to the
 * container. It then registers the click views with the platform and records show and
 * open_success.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad embedded in the game's own screen, in the rectangle the game gives as view_json:
 * {"x":..,"y":..,"width":..,"height":..} in px. The ad's image fills it, its title at the bottom.
 */
public class NativeEmbeddedAdView extends BaseNativeView {
    /**
     * Filled in initViews and later passed to registerView, so the platform receives only the
     * image and title as click views.
     */
    private List<View> clickViews;

    public NativeEmbeddedAdView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initViews() {
        super.initViews();
        clickViews = new ArrayList<>();
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clickViews.add(image);
        // With no image URL nothing is fetched and the image stays empty; the title still shows.
        if (!TextUtils.isEmpty(getImageUrl())) {
            NewPictureLoader.getInstance().downPictureBitmap(getContext(), getImageUrl(), new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String msg) {
                    LogUtil.i("NativeEmbeddedAdView", "load img failed: " + msg);
                }
            });
        }
        TextView title = new TextView(getContext());
        title.setText(nativeData.getTitle());
        title.setTextColor(Color.WHITE);
        // #80000000 is black at about half alpha, so the image shows through behind the title.
        title.setBackgroundColor(Color.parseColor("#80000000"));
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        clickViews.add(title);
    }

    /** A view_json that is not such an object fails the open with -19. */
    public void showAd(String viewJson, ADContainer container) {
        LayoutParams params;
        try {
            JSONObject rect = new JSONObject(viewJson);
            // getInt throws JSONException for a missing or non-numeric key, which leads to the -19
            // path; e.g. {"x":10,"y":20,"width":300,"height":200} gives a 300 × 200 px view placed
            // 10 px from the left and 20 px from the top.
            params = new LayoutParams(rect.getInt("width"), rect.getInt("height"), Gravity.TOP | Gravity.LEFT);
            params.leftMargin = rect.getInt("x");
            params.topMargin = rect.getInt("y");
        } catch (JSONException e) {
            adParam.openFail("-19", "bad view_json: " + viewJson);
            return;
        }
        // Set before reportShow; ADContainer.addADView keeps a view's own layout params when it
        // has them instead of filling the content.
        setLayoutParams(params);
        reportShow(container, "embedded");
        nativeData.registerView(this, clickViews, getLayoutParams());
        adParam.onADShow();
        adParam.openSuccess();
    }
}
