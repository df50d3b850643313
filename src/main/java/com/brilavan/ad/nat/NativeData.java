package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.utils.LogUtil;

import java.util.List;

/**
 * A loaded native ad as the views read it: texts, images, the platform's media view, and the
 * platform's listeners for registering the shown views and for app downloads.
 */
public class NativeData {

    public interface RegisterListener {
        void registerAd(ViewGroup viewContainer, List<View> clickViews, FrameLayout.LayoutParams layoutParams);
    }

    public interface DownloadListener {
        void downloadFinished();

        void downloadFailed(int progress, String error);

        void downloadActive(int progress);

        void appInstalled();
    }

    protected ADParam adParam;
    protected String title;
    protected String desc;
    protected String buttonText;
    protected String iconUrl;
    protected List<String> imageList;
    protected Bitmap bigBitmap;
    protected Bitmap adLogo;
    protected View mediaView;
    protected RegisterListener registerListener;
    protected DownloadListener downloadListener;

    public ADParam getADParam() {
        return adParam;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    /** The network that serves the ad, shown beside the ad logo. */
    public String getAdSource() {
        return adParam == null ? null : adParam.getPlatformName();
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public View getMediaView() {
        return mediaView;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public void setBigBitmap(Bitmap bitmap) {
        bigBitmap = bitmap;
    }

    public void setRegisterListener(RegisterListener listener) {
        registerListener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    /** The binder form, for platforms that render from a ViewBinder; none in this build does. */
    public void registerView(ViewBinder binder, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        LogUtil.d("ad-manager", "registerView " + binder + " root=" + binder.getRootView());
    }

    /** Hands the shown views to the platform, which then counts their clicks and impression. */
    public void registerView(ViewGroup viewContainer, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        if (registerListener != null) {
            registerListener.registerAd(viewContainer, clickViews, layoutParams == null ? null : new FrameLayout.LayoutParams(layoutParams));
        }
    }
}
