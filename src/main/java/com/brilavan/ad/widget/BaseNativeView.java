package com.brilavan.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.List;

/**
 * A native ad's view. Subclasses build their views in initViews/createView, which the constructor
 * runs, and add themselves to the container through showInContainer or reportShow, which add the
 * view once however often they are called.
 */
public class BaseNativeView extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    protected NativeData nativeData;
    protected NativeAdData nativeAdData;
    protected ADParam adParam;
    protected Bitmap iconBitmap;
    private OnCloseListener onCloseListener;

    public BaseNativeView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context);
        this.nativeAdData = nativeAdData;
        this.nativeData = nativeAdData;
        this.adParam = nativeAdData.getAdParam();
        initViews();
    }

    protected void initViews() {
        createView();
    }

    protected void createView() {
    }

    /** The first of the ad's images, or null. */
    protected String getImageUrl() {
        List<String> images = nativeData.getImageList();
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    /** The ad's logo, or the bundled one, 30x15dp. */
    protected void setGGLogo(LinearLayout layout) {
        ImageView logoView = new ImageView(getContext());
        if (nativeData.getAdLogo() != null) {
            logoView.setImageBitmap(nativeData.getAdLogo());
        } else {
            logoView.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        logoView.setId(R.id.img_logo);
        layout.addView(logoView, new LinearLayout.LayoutParams(DipUtils.dip2px(getContext(), 30), DipUtils.dip2px(getContext(), 15)));
    }

    /** Keeps the param; each view adds itself once it is ready. */
    public void showAd(ADParam adParam, ADContainer container) {
        this.adParam = adParam;
    }

    /** Shows the view in the container as the given type. */
    protected void reportShow(ADContainer container, String type) {
        LogUtil.i("ad-manager", "show " + type + " id=" + adParam.getId());
        showInContainer(container, type);
    }

    protected void showInContainer(ADContainer container, String type) {
        if (getParent() == null && container != null) {
            container.addADView(this, type);
        }
    }

    /** Removes the view, closes the param (and its native data) and tells the close listener. */
    public void closeAd() {
        UIConmentUtil.removeView(this);
        if (adParam != null) {
            adParam.setStatusClosed();
        }
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public void onAdClick() {
        if (adParam != null) {
            adParam.onClicked();
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }
}
