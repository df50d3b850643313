/*
 * Shows a native ad as a banner pinned to the bottom of the screen, 100 dp tall, with a 16:9 media
 * area next to a title, a description and a call-to-action button. initViews inflates the layout
 * and fills the texts with fallbacks. It keeps the button label in step with download events and
 * puts media in place from a ready media view, a cached bitmap or a download, with a background
 * image and a blur drawable underneath. showAd stores its arguments and waits until media is
 * ready; addBigImage calls it again when the image arrives. Once shown, the button swings until
 * closeAd cancels the animation and recycles the background bitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.ViewBinder;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewYearBannerView extends BaseNativeView {
    private Button actionButton;
    private RelativeLayout dialogLayout;
    private ViewBinder.Builder binderBuilder;
    /**
     * Banner height in dp; it is also the base of the media width, which is 16/9 of it.
     */
    private static int bannerHeightDp = 100; // 图片高度

    private LinearLayout logoLayout;

    /**
     * Container and request flag from the last showAd call, used by addBigImage to replay a show
     * that was requested before the image arrived.
     */
    private ADContainer adContainer;
    private boolean showPending;

    /**
     * True once media is in place, and showAd returns early until then; load failures set it false
     * and report openFail.
     */
    private boolean bigImageLoaded;

    /**
     * Background bitmap held by this view; closeAd recycles and clears it.
     */
    private Bitmap backgroundBitmap;

    /**
     * Created by showAd when the view is shown, cancelled in closeAd.
     */
    private AnimatorSet animatorSet;

    public NewYearBannerView(@NonNull Context context, NativeAdData adData) {
        super(context, adData);
    }

    /**
     * Background layer, cropped to fill the container; with no bitmap it starts as a
     * half-transparent dark fill so that an async load can set its image later.
     */
    private ImageView createBackgroundImage(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundColor(Color.parseColor("#80000000")); // 设置半透明背景色
        }
        return imageView;
    }

    /**
     * Null input reports code -13 and leaves the view unloaded. Otherwise the image fills the
     * container, except a square smaller than 150 px, which keeps its own size: 120 by 120 stays
     * 120 by 120, while 150 by 150 is stretched to fill. The background goes in first so it lies
     * under the image, since a FrameLayout draws later children on top.
     */
    private void addBigImage(FrameLayout mediaContainer, Bitmap image) {
        if (image == null) {
            LogUtil.i("NewYearBannerView", "load img failed: bitmap is null");
            bigImageLoaded = false;
            adParam.openFail("-13", "");
            return;
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(image);
        imageView.setId(R.id.img_big);

        int w = image.getWidth();
        int h = image.getHeight();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        if (w == h && (w < 150 || h < 150)) {
            lp.width = w;
            lp.height = h;
        }

        // The background uses a new mutable RGB_565 copy, so closeAd can recycle it without
        // touching the bitmap held by the ad data.
        backgroundBitmap = image.copy(Bitmap.Config.RGB_565, true);
        setMediaBackground(mediaContainer, backgroundBitmap);

        mediaContainer.addView(imageView, lp);
        setGGLogo(logoLayout);
        bigImageLoaded = true;
        // Replays a show that was requested while the image was still loading.
        if (showPending) {
            showAd(adParam, adContainer);
        }
    }

    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, listener
        );
    }

    /**
     * With a bitmap, stacks the cropped image and the blur drawable (stretched FIT_XY) under
     * whatever is added next. Without one, it adds a placeholder and the blur layer, then
     * downloads the ad's image URL into the placeholder; a failed or null download falls back to a
     * half-transparent container background. With no URL, only that background color is set and no
     * blur layer is added.
     */
    private void setMediaBackground(FrameLayout container, Bitmap backgroundBitmap) {
        if (backgroundBitmap != null) {
            container.addView(createBackgroundImage(getContext(), backgroundBitmap), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);  // 设置为适应全屏
            blurView.setImageResource(R.drawable.blur);
            container.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String bgImgUrl = getImageUrl();
            if (!TextUtils.isEmpty(bgImgUrl)) {
                ImageView bgImage = createBackgroundImage(getContext(), null); // 先创建背景图片
                container.addView(bgImage, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT)); // 添加到容器

                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);  // 设置为适应全屏
                blurView.setImageResource(R.drawable.blur);
                container.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadPicture(bgImgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i("NewYearBannerView", "load bgimg failed: " + msg);
                        container.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap backgroundImage) {
                        if (backgroundImage == null) {
                            LogUtil.i("NewYearBannerView", "load bgimg failed: bitmap is null");
                            container.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewYearBannerView", "load bgimg Success");
                        // The downloaded bitmap becomes the one that closeAd recycles.
                        NewYearBannerView.this.backgroundBitmap = backgroundImage; // 保存到成员变量中
                        bgImage.setImageBitmap(NewYearBannerView.this.backgroundBitmap); // 更新 ImageView 的图片
                    }
                });
            } else {
                container.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewYearBannerView", "setMediaBG end");
    }

    @Override
    protected void initViews() {
        super.initViews();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        List<View> clickViews = new ArrayList<>();
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialogParams.gravity = Gravity.BOTTOM;
        View bannerView = LayoutInflater.from(getContext()).inflate(R.layout.native_newyear_banner, null);
        // Attached before the findViewById calls below, since those lookups search only this
        // view's children.
        addView(bannerView, dialogParams);

        // Setting a listener makes the root clickable, so taps outside the banner content are
        // consumed here.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View reLayout = findViewById(R.id.re_layout);
        dialogLayout = findViewById(R.id.dialog_layout);
        actionButton = findViewById(R.id.dialog_btn);
        TextView titleText = findViewById(R.id.title_text);
        TextView descText = findViewById(R.id.desc_text);
        // Same view as actionButton; this local is the one the download listener captures.
        TextView dialogBtn = findViewById(R.id.dialog_btn);
        FrameLayout mediaContainer = findViewById(R.id.fl_mediaViewContainer);
        ImageView closeView = findViewById(R.id.close_view);
        // The ad-flag holder is built in code with the id logo_view and pinned to the dialog's
        // bottom-right corner, so the binder's adFlagViewId finds it.
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);
        RelativeLayout.LayoutParams adFlagParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adFlagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adFlagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialogLayout.addView(logoLayout, adFlagParams);

        binderBuilder = new ViewBinder.Builder(reLayout)
                .callToActionId(R.id.dialog_btn)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .titleId(R.id.title_text)
                .descId(R.id.desc_text);

        // 计算图片布局宽度：16:9
        ViewGroup.LayoutParams mlp = mediaContainer.getLayoutParams();
        // At a density of 3, 100 dp is 300 px, which gives 300 * 16 / 9 = 533 px wide after
        // integer division.
        mlp.width = DipUtils.dip2px(getContext(), bannerHeightDp) * 16 / 9;
        mediaContainer.setLayoutParams(mlp);

        clickViews.add(dialogLayout);
        // 设置描述内容
        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        // An empty description hides the text, but INVISIBLE rather than GONE keeps its space in
        // the layout.
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        } else {
            descText.setVisibility(View.INVISIBLE);
        }
        String buttonText = nativeData.getButtonText();
        // Falls back to a fixed label when the ad supplies no button text; the title below does
        // the same.
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = "点击查看";
        }
        dialogBtn.setText(buttonText);
        clickViews.add(dialogBtn);

        String titleStr = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeData.getTitle())) {
            titleStr = nativeData.getTitle();
        }
        titleText.setText(titleStr);
        clickViews.add(titleText);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // Label changes apply only when the ad supplies its own button text: install shows the
        // open label, a finished download shows the install label, and a failure restores the ad's
        // own text. Progress updates are ignored.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && dialogBtn != null) {
                    dialogBtn.setText("点击打开");
                }
            }

            @Override
            public void downloadActive(int progress) {

            }

            @Override
            public void downloadFailed(int progress, String error) {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && dialogBtn != null) {
                    dialogBtn.setText(nativeData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText()) && dialogBtn != null) {
                    dialogBtn.setText("点击安装");
                }
            }
        });


        //MediaView 处理
        View mediaView = nativeData.getMediaView();
        // A ready media view counts as loaded at once; the background comes from the cached bitmap
        // if there is one, otherwise from a download of the image URL.
        if (mediaView != null) {  //有大图直接展示
            bigImageLoaded = true;
            // A view can have only one parent, so it is detached from any earlier one first.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            setMediaBackground(mediaContainer, nativeData.getBigBitmap());
            mediaContainer.addView(mediaView, lp);
            setGGLogo(logoLayout);
            clickViews.add(mediaView);
        } else {
            String url = getImageUrl();
            // 获取大图URL
            if (nativeData.getBigBitmap() != null) {
                addBigImage(mediaContainer, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(url)) {
                loadPicture(url, new NewPictureLoader.PictureBitmapListener() {

                    @Override
                    public void onLoadFail(String url, String errMsg) {
                        LogUtil.i("NewYearBannerView", "load img failed: " + errMsg);
                        bigImageLoaded = false;
                        adParam.openFail("-13", errMsg, "", "");
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("NewYearBannerView", "load img Success url:" + url);
                        nativeData.setBigBitmap(bitmap);
                        addBigImage(mediaContainer, bitmap);
                    }
                });
            } else {
                bigImageLoaded = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }

        if (binderBuilder != null) {
            // Registered twice: once through the binder built on reLayout and once with reLayout
            // itself, with the same click views.
            nativeData.registerView(binderBuilder.build(), clickViews, (FrameLayout.LayoutParams) reLayout.getLayoutParams());
        }
        nativeData.registerView((ViewGroup) reLayout, clickViews, reLayout.getLayoutParams());
    }

    @Override
    public void closeAd() {
        // The base close runs first. Then the endless button swing is stopped and the background
        // bitmap freed, each only if present, so a repeated call does nothing more to them.
        super.closeAd();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void showAd(ADParam adParam, ADContainer container) {
        // Arguments are stored before the readiness check so that addBigImage can replay this
        // call.
        adContainer = container;
        showPending = true;
        this.adParam = adParam;
        if (!bigImageLoaded) {
            return;
        }
        // If the view is already attached to a parent, this is only logged and the view is not
        // shown again.
        if (getParent() != null) {
            LogUtil.e("NewYearBannerView", "不知道从哪里来的parent：" + this);
            return;
        }
        // Full width and 100 dp tall at the bottom, e.g. 300 px at a density of 3.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(getContext(), bannerHeightDp));
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        // With a null container the params are set, but nothing is shown, reported or animated.
        if (container != null) {
            adParam.onADShow();
            adParam.openSuccess();
            showInContainer(container, "banner");

            // 按钮左右摆动动画
            animatorSet = new AnimatorSet();
            // 13 keyframes in 1000 ms make three full swings of ±15° per second. The repeat count
            // is infinite, so the swinging stops only when closeAd cancels it.
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(actionButton, "rotation", 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(rotationAnimator);
            animatorSet.start();
        }
    }
}
