/*
 * Shows a native ad either as a bare banner or as a dialog inflated from a layout, and places it
 * on screen by the ad's open type. initViews builds the view tree, wires the close buttons and
 * puts the media in place, from a ready media view, a cached bitmap or a downloaded image. The
 * image may arrive after showAd is called, so showAd stores its arguments in shared fields and
 * returns until media is present, and addImageToLayout replays it once the bitmap lands. A plaque
 * reports openSuccess only when it is closed; the banner and placed cases report it when shown.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.util.NativeYuansUtil;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.DeviceUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.Size;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewNativeYuansView extends BaseNativeView {
    private String logTag = "NativeYuansView";
    private ImageView closeButton;
    private ImageView closeButtonAlt;
    private ViewGroup contentView;
    private RatioFrameLayout mediaContainer;
    private RelativeLayout dialogLayout;
    private ViewBinder.Builder binderBuilder;
    /**
     * Container from the last showAd call, kept so addImageToLayout can replay the show with it.
     */
    private ADContainer adContainer;
    /**
     * Set once media is in the container; until then showAd stops right after storing its
     * arguments.
     */
    private boolean mediaLoaded;
    /**
     * Set by every showAd call, so addImageToLayout knows a show was requested before the image
     * arrived and must be repeated.
     */
    private boolean showPending;

    public NewNativeYuansView(@NonNull Context context, NativeAdData adData) {
        super(context, adData);
    }

    /**
     * Adds the bitmap so it fills the container, scaled FIT_CENTER to keep its proportions, and
     * marks media as loaded. If showAd already ran and returned early, it is called again here
     * with the stored param and container, which is what completes a show that waited for a
     * download.
     */
    private void addImageToLayout(RatioFrameLayout layout, Bitmap bitmap) {
        mediaLoaded = true;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        layout.addView(imageView, lp);
        if (showPending) {
            showAd(adParam, adContainer);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        FrameLayout.LayoutParams dialogParams;
        List<View> clickViews = new ArrayList<>();
        // A banner gets a plain frame holding only the media container, so it has no close buttons
        // and no dialog layout; those fields stay null on this path.
        if (TextUtils.equals(adParam.getOpenType(), "banner")) {
            contentView = new FrameLayout(getContext());
            mediaContainer = new RatioFrameLayout(getContext());
            contentView.addView(mediaContainer);
            dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            // Inflated with no parent, so the root has no layout params until addView below gives
            // it dialogParams.
            contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.native_yuans_view, null);
            dialogLayout = contentView.findViewById(R.id.dialog_layout);
            mediaContainer = contentView.findViewById(R.id.fl_mediaViewContainer);
            closeButton = contentView.findViewById(R.id.close_view);
            closeButtonAlt = contentView.findViewById(R.id.close_view2);
            dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        binderBuilder = new ViewBinder.Builder(contentView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view);

        // Both close buttons come from the inflated layout and are null for a banner, hence the
        // checks; either one closes the ad.
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }
        if (closeButtonAlt != null) {
            closeButtonAlt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
        }
        // Setting a listener makes this root view clickable, so taps on the area around the
        // content are consumed here rather than reaching views beneath it.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only the media container is registered as a click target.
        clickViews.add(mediaContainer);


        dialogParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Must come before the registerView calls, which read contentView's layout params; addView
        // with params is what sets them.
        addView(contentView, dialogParams);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        //MediaView 处理
        View mediaView = nativeData.getMediaView();
        // A ready media view from the ad data takes priority over any image and counts as loaded
        // at once, so showAd can go ahead without waiting.
        if (mediaView != null) {//有大图直接展示
            mediaLoaded = true;
            LogUtil.i(logTag, "MediaView不为空");

            // A view can have only one parent, so it is detached from any earlier one before being
            // added here.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            mediaView.setLayoutParams(lp);
            mediaContainer.addView(mediaView);
            NativeYuansUtil.setWidth(nativeData.getMediaView());
        } else {
            String url = getImageUrl();//获取大图URL
            // A bitmap cached on the ad data is used directly; otherwise the image is downloaded
            // and cached on the ad data before being shown. With neither, mediaLoaded stays false
            // and showAd keeps returning early.
            if (nativeData.getBigBitmap() != null) {
                addImageToLayout(mediaContainer, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(url)) {
                NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, new NewPictureLoader.PictureBitmapListener() {
                            @Override
                            public void onLoadFail(String url, String errMsg) {
                                LogUtil.i(logTag, "load img failed: " + errMsg);
                                // A failed download reports open failure code -13; mediaLoaded
                                // stays false, so the pending show does not complete.
                                adParam.openFail("-13", errMsg, "", "");
                            }

                            @Override
                            public void onLoadSuccess(String url, Bitmap bitmap) {
                                LogUtil.i(logTag, "load img Success url:" + url);
                                nativeData.setBigBitmap(bitmap);
                                addImageToLayout(mediaContainer, bitmap);

                            }
                        }
                );
            }
        }

        if (binderBuilder != null) {
            // Registered twice: once through the binder built on contentView and once with
            // contentView itself, both with the same click views and dialogParams.
            nativeData.registerView(binderBuilder.build(), clickViews, (FrameLayout.LayoutParams) contentView.getLayoutParams());
        }
        nativeData.registerView(contentView, clickViews, contentView.getLayoutParams());
    }


    @Override
    public void closeAd() {
        if (adParam != null) {
            if (TextUtils.equals(adParam.getOpenType(), "plaque")) {
                adParam.openSuccess();
            }
        }
        super.closeAd();
        LogUtil.i(logTag, "closeAd id=" + adParam.getId());
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        super.showAd(adParam, container);
        adContainer = container;
        showPending = true;
        this.adParam = adParam;

        if (!mediaLoaded) {
            return;
        }

        Size screenSize = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        // These four values are read for every open type, but only a placed view uses them. A
        // missing or non-numeric value reads as -1.
        int width = this.adParam.getIntValue("width");
        int height = this.adParam.getIntValue("height");
        int x = this.adParam.getIntValue("x");
        int y = this.adParam.getIntValue("y");

        // Default params fill the width and wrap the height; each case below adjusts or replaces
        // them, and they are applied after the switch.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        LogUtil.i(logTag, "showAd id=" + adParam.getId());
        String type = this.adParam.getOpenType();
        try {
            String platformName = this.adParam.getPlatformName();
            // A null open type makes this switch throw, and the catch below turns that into
            // openFail.
            switch (type) {
                case "plaque":
                    // A plaque covers the whole screen, with a half-transparent dark backdrop
                    // behind the centered dialog.
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    setBackgroundColor(Color.parseColor("#80000000"));
                    //快手特殊处理
                    if (TextUtils.equals(platformName, "kuaishou")) {
                        // Makes the dialog square with sides equal to the screen width, e.g. 1080
                        // by 1080 on a 1080-wide screen.
                        ViewGroup.LayoutParams rll = dialogLayout.getLayoutParams();
                        rll.height = rll.width = screenSize.getWidth();
                        dialogLayout.setLayoutParams(rll);
                    }
                    //headline/GDT 平台加边框背景
                    if (TextUtils.equals(platformName, "headline") || TextUtils.equals(platformName, "GDT")) {
                        // Adds 10 dp of padding around a framed background, then shows the divider
                        // image and the first close button.
                        int padding = DipUtils.dip2px(getContext(), 10);
                        dialogLayout.setPadding(padding, padding, padding, padding);
                        dialogLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        contentView.findViewById(R.id.img_line).setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    adParam.onADShow();
                    break;
                case "banner":
                    // Banner swaps in centered, wrap-height params and reports openSuccess as soon
                    // as it is shown.
                    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    this.adParam.openSuccess();
                    break;
                // Any other open type places the view at the given x and y with the given width.
                // Example on a 1080 by 2000 screen: y 1500 with height 700 runs past the bottom,
                // so width becomes 2000 - 1500 = 500 and x becomes (1080 - 500) / 2 = 290. A y of
                // 2100 fails with code -19 and returns before any layout is applied.
                default:
                    // 当y + height > 屏幕高度时，调整 width  和 x 值
                    if ((y + height) > screenSize.getHeight() && y <= screenSize.getHeight()) {
                        // 调整的 width 取值为 屏幕高度 - y
                        width = screenSize.getHeight() - y;
                        // x 的取值为 (屏幕的宽度 - 容器的宽度)/2，以便可以居中展示
                        x = (screenSize.getWidth() - width) / 2;
                    } else if (y > screenSize.getHeight()) {
                        //当y > 屏幕高度 adParam openFail
                        adParam.openFail("-19", "y值大于屏幕高", "", "");
                        return;
                    }
                    lp.width = width;
                    lp.topMargin = y;
                    lp.leftMargin = x;
                    //快手特殊处理
                    if (TextUtils.equals(platformName, "kuaishou")) {
                        // For kuaishou the height becomes 90% of the width, on both this view's
                        // params and contentView's; e.g. a width of 500 gives 450.
                        FrameLayout.LayoutParams rll = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        lp.height = rll.height = (int) (width * 0.9);
                        contentView.setLayoutParams(rll);
                    }
                    // Writes the possibly adjusted values back to the param as strings.
                    this.adParam.setValue("width", width + "");
                    this.adParam.setValue("height", height + "");
                    this.adParam.setValue("x", x + "");
                    this.adParam.setValue("y", y + "");
                    //headline/GDT 平台加边框背景
                    if (TextUtils.equals(platformName, "headline") || TextUtils.equals(platformName, "GDT")) {
                        int padding = DipUtils.dip2px(getContext(), 10);
                        dialogLayout.setPadding(padding, padding, padding, padding);
                        dialogLayout.setBackgroundResource(R.drawable.plaque_bg9);
                        // In the placed case the second close button is shown rather than the
                        // first.
                        closeButtonAlt.setVisibility(View.VISIBLE);
                    }
                    this.adParam.onADShow();
                    // The container receives the type "msg" instead of the original open type.
                    type = "msg";
                    this.adParam.openSuccess();
            }
            // Reached only by paths that did not return; the params are applied, then the view is
            // handed to the container under the final type.
            setLayoutParams(lp);
            showInContainer(container, type);
        } catch (Exception e) {
            // Any failure in the switch or in showInContainer is logged and reported as openFail.
            LogUtil.e(logTag, "showAd id=" + this.adParam.getId() + " error", e);
            this.adParam.openFail("-19", String.valueOf(e), "", "");
        }
    }


}
