/*
 * Builds a dimmed, full-window native interstitial ad view and shows it when asked. createView
 * picks a layout from the ad's sub-style, fills the title, description, button and media, and
 * registers the clickable views with the ad data. The media comes from a ready media view, a
 * cached bitmap or a downloaded image. The `ready` flag records whether media is in place, and
 * showAd only displays once it is set; `showRequested` lets a late image load call showAd again
 * with the saved parameters. closeAd reports success and stops the button bounce.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.img.NewPictureLoader.PictureBitmapListener;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版原生插屏广告视图
 */
public class NewNativePlaqueView extends BaseNativeView {
    private final String TAG = "NewNativePlaqueView";
    private Button dialogButton;
    private ImageView closeView;
    private View rootView;
    /**
     * Counts landscape pre-draw passes. The listener removes itself once this exceeds 1, so its
     * body runs on three passes (counts 0, 1 and 2) before it stops.
     */
    private int preDrawCount;


    /**
     * Filled during createView with the dialog layout, the title bar unless it is hidden, any
     * media view and the button, then handed to both registerView calls at the end.
     */
    private List<View> clickableViews;
    /**
     * Landscape only when the display width exceeds its height; a square display counts as
     * portrait.
     */
    private int orientation;
    /**
     * Horizontal holder for the source label and ad logo, pinned bottom-right inside the media
     * container after the media is added; its id matches the binder's ad-flag id.
     */
    private LinearLayout logoLayout;

    /**
     * 广告样式，未知样式按3处理
     */
    private int subStyle;
    private int layoutResId;

    /**
     * True once media is in the container; failures set it false, and showAd does nothing while it
     * is false.
     */
    private boolean ready;
    /**
     * Display height in pixels, captured in createView and used as the starting translationY of
     * the sub-style 15 slide-in.
     */
    private int screenHeight;
    /**
     * Set by showAd so that addBigImage, finishing after an async load, can call showAd itself
     * with the saved parameters.
     */
    private boolean showRequested;
    /**
     * Collects view ids as createView finds optional views; it is built only at the end, so ids
     * added before then are included.
     */
    private ViewBinder.Builder binderBuilder;
    /**
     * Drives the button bounce; it stays null for sub-style 15, which is why closeAd checks it.
     */
    private AnimatorSet animatorSet;
    /**
     * Parsed from the "y" parameter in showAd; it is applied only when positive.
     */
    private int topOffset;
    /**
     * Kept so that a deferred showAd from addBigImage can reuse the container passed in the first
     * call.
     */
    private ADContainer adContainer;


    public NewNativePlaqueView(@NonNull Context context, @NonNull NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * A negative value falls back to 1000 ms, and zero makes showAd reveal the close button at
     * once. For example, -1 gives 1000 and 0 gives 0.
     */
    private int getCloseDelay(ADParam adParam) {
        int delay = adParam.getIntValue("xdelay");
        return delay < 0 ? 1000 : delay;
    }

    /**
     * The "bgImage" tag marks the view as a background layer. Without a bitmap it becomes a
     * half-transparent black fill, so the media area never stays empty.
     */
    private ImageView createBackgroundImage(Context context, Bitmap bitmap) {
        ImageView bg = new ImageView(context);
        bg.setScaleType(ScaleType.CENTER_CROP);
        bg.setTag("bgImage");

        if (bitmap != null) {
            bg.setImageBitmap(bitmap);
        } else {
            bg.setBackgroundColor(Color.parseColor("#80000000"));
        }

        return bg;
    }

    /**
     * Runs synchronously with a cached bitmap or from the loader callback. A null bitmap marks the
     * view not ready and reports open failure code "-13" instead of adding anything.
     */
    private void addBigImage(final RatioFrameLayout mediaContainer, final Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i(TAG, "load img failed: bitmap is null");
            ready = false;
            adParam.openFail("-13", "");
            return;
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Keeps small square images at their pixel size. Since the width equals the height, this
        // means a side under 150; a 100x100 icon stays 100x100, while a 100x200 image fills the
        // container.
        if (w == h && (w < 150 || h < 150)) {
            layoutParams.width = w;
            layoutParams.height = h;
        }

        // Sub-styles 9–17 keep the ratio from their layout. Any other style takes the image's
        // aspect ratio; for example, 1280x720 gives about 1.78.
        if (subStyle >= 9 && subStyle <= 17){
            if (subStyle == 15){
                int padding = DipUtils.dip2px(getContext(),4);
                int paddingHor = DipUtils.dip2px(getContext(),2);
                imageView.setPadding(paddingHor,padding,paddingHor,padding);
                imageView.setBackgroundResource(R.drawable.plaque_media_bg15);
            }
        }else {
            mediaContainer.setRatio((float) w / h);
        }


        LogUtil.i(TAG, "substyle=" + subStyle + " -- Ratio=" + mediaContainer.getRatio());
        // Except for sub-style 15, a mutable RGB_565 copy is stored in the ad data and used as the
        // background source. The background is added before the image view, so it draws beneath
        // the image.
        if (subStyle != 15){
            Bitmap bgBitmap = bitmap.copy(Bitmap.Config.RGB_565,true);
            nativeAdData.setBigBitmap(bgBitmap);
            setMediaBackground(mediaContainer,bgBitmap);
        }

        mediaContainer.addView(imageView, layoutParams);
        FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // BOTTOM and RIGHT are separate bit flags, so adding them gives the same value as OR-ing
        // them.
        logoParam.gravity = Gravity.BOTTOM + Gravity.RIGHT;
        mediaContainer.addView(logoLayout, logoParam);
        setGGLogo(logoLayout);
        ready = true;
        // If showAd ran before the image arrived, the display happens now.
        if (showRequested) {
            showAd(adParam, adContainer);
        }
    }

    private void loadPicture(String url, PictureBitmapListener pictureBitmapListener) {
        NewPictureLoader.getInstance().downPictureBitmap(getContext(), url, pictureBitmapListener);
    }

    /**
     * 设置媒体的背景，使用背景进行模糊处理
     * @param mediaContainer 媒体的容器布局
     */
    private void setMediaBackground(final RatioFrameLayout mediaContainer, Bitmap mediaBitmap) {
        // With a bitmap: landscape, and portrait for sub-styles 9–17, always get a background plus
        // a blur cover. Other portrait styles get them only when the image is narrower than 1.25:1
        // or under 150px on a side, and the container ratio is then forced to 1.25. For example,
        // 800x800 (ratio 1.0) gets padding with a blurred fill, while 1280x720 gets no background.
        if (mediaBitmap != null) {
            float width = mediaBitmap.getWidth();
            float height = mediaBitmap.getHeight();
            ImageView cover;
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                if (subStyle >= 9 && subStyle <= 17){
                    mediaContainer.addView(createBackgroundImage(getContext(),mediaBitmap),new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    cover = new ImageView(getContext());
                    cover.setScaleType(ScaleType.FIT_XY);
                    cover.setImageResource(R.drawable.blur);
                    FrameLayout.LayoutParams coverParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    mediaContainer.addView(cover, coverParam);
                }else {
                    if (width / height < 1.25F || width < 150 || height < 150) {
                        float ratio = 1.25F;
                        LogUtil.i(TAG, "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + ratio);
                        mediaContainer.setRatio(ratio);
                        ImageView backgroundImage = createBackgroundImage(getContext(), mediaBitmap);
                        backgroundImage.setScaleType(ScaleType.CENTER_CROP);
                        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        mediaContainer.addView(backgroundImage, backgroundParam);
                        cover = new ImageView(getContext());
                        cover.setScaleType(ScaleType.FIT_XY);
                        cover.setImageResource(R.drawable.blur);
                        FrameLayout.LayoutParams coverParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        mediaContainer.addView(cover, coverParam);
                    }
                }

            } else {
                mediaContainer.addView(createBackgroundImage(getContext(), mediaBitmap), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cover = new ImageView(getContext());
                cover.setScaleType(ScaleType.FIT_XY);
                cover.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams coverParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mediaContainer.addView(cover, coverParam);
            }
        } else {
            // Without a bitmap, a placeholder background and cover are added first, and the image
            // URL is loaded asynchronously into the placeholder. A load failure or a missing URL
            // tints the container half-transparent black instead.
            final String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView bgImgView = createBackgroundImage(getContext(), null);
                mediaContainer.addView(bgImgView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView cover = new ImageView(getContext());
                cover.setScaleType(ScaleType.FIT_XY);
                cover.setImageResource(R.drawable.blur);
                mediaContainer.addView(cover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loadPicture(imageUrl, new PictureBitmapListener() {
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i(TAG, "load bgimg Success");
                            nativeAdData.setBigBitmap(bitmap);
                            bgImgView.setImageBitmap(bitmap);
                        }

                    }

                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(TAG, "load bgimg failed: " + msg);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }


    /**
     * Pushes the media down 44dp, makes the top layout wrap its content with no weight, and lets
     * the bottom layout fill the remaining space. The casts expect the media container in a
     * RelativeLayout and both layouts in a LinearLayout.
     */
    private void setDialog15TopLayoutParams( RatioFrameLayout mediaContainer) {
        RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
        mediaParams.topMargin += DipUtils.dip2px(getContext(), 44 );
        mediaContainer.setLayoutParams(mediaParams);
        RelativeLayout topLayout  =  rootView.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        param.height = LayoutParams.WRAP_CONTENT;
        param.weight = 0;
        topLayout.setLayoutParams(param);
        RelativeLayout bottomLayout  = rootView.findViewById(R.id.bottom_layout);
        param = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        param.height = LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(param);

    }

    @Override
    protected void createView() {

        // Display metrics decide the orientation and supply screenHeight.
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);


        clickableViews = new ArrayList<View>();
        subStyle = adParam.getSubstyle();
		// Sub-styles 1–8 have their own layouts, and 9/10, 11/12 and 13/14 share one each. 19–21
		// reuse layout 3 and differ only in close-button size. Anything else, including 16 and 17,
		// is rewritten to 3 and stored back into adParam, so the later 9–17 range checks only
		// match 9–15.
		switch (subStyle) {
			case 1:
				layoutResId = R.layout.native_plaque_dialog1;
				break;
			case 2:
				layoutResId = R.layout.native_plaque_dialog2;
				break;
			case 3:
				layoutResId = R.layout.native_plaque_dialog3;
				break;
			case 4:
				layoutResId = R.layout.native_plaque_dialog4;
				break;
			case 5:
				layoutResId = R.layout.native_plaque_dialog5;
				break;
			case 6:
				layoutResId = R.layout.native_plaque_dialog6;
				break;
			case 7:
				layoutResId = R.layout.native_plaque_dialog7;
				break;
			case 8:
				layoutResId = R.layout.native_plaque_dialog8;
				break;
            case 9:
            case 10:
                layoutResId = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                layoutResId = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                layoutResId = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                layoutResId = R.layout.native_plaque_dialog15;
                break;
            case 19:
            case 20:
            case 21:
                layoutResId = R.layout.native_plaque_dialog3;
                break;
            default:
                adParam.setValue("subStyle", "3");
                subStyle = 3;
                layoutResId = R.layout.native_plaque_dialog3;
        }

        this.setBackgroundColor(Color.parseColor("#80000000"));
        // Inflated without a parent; its layout params come from addView near the end.
        rootView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        TextView title = rootView.findViewById(R.id.title_text);
        closeView = rootView.findViewById(R.id.close_view);
        final RatioFrameLayout mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        TextView desc = rootView.findViewById(R.id.desc_text);

        dialogButton = rootView.findViewById(R.id.dialog_btn);
        DYButtonView buttonView = rootView.findViewById(R.id.dialog_dy_btn);

        // Layouts that use the custom button view expose its inner button, and giving it the
        // dialog_btn id keeps the binder's call-to-action id valid.
        if (dialogButton == null && buttonView != null) {
            dialogButton = buttonView.getButtonView();
            dialogButton.setId(R.id.dialog_btn);
        }
        logoLayout = new LinearLayout(getContext());
        logoLayout.setOrientation(LinearLayout.HORIZONTAL);
        logoLayout.setId(R.id.logo_view);

        /**
         * 创建viewbind工具类
         */
        binderBuilder = new ViewBinder.Builder(rootView)
                .mediaViewId(R.id.fl_mediaViewContainer)
                .adFlagViewId(R.id.logo_view)
                .callToActionId(R.id.dialog_btn);
        // screenHeight is assigned inside the comparison. In landscape the media container also
        // fills the height, so its width follows from its ratio.
        if (metric.widthPixels > (screenHeight = metric.heightPixels)) {
            LogUtil.i(TAG, "横屏");
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            ViewGroup.LayoutParams params = mediaContainer.getLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            mediaContainer.setLayoutParams(params);
        } else {
            LogUtil.i(TAG, "竖屏");
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mediaContainer.setScreenOrientation(orientation);
        View pTitleView = rootView.findViewById(R.id.p_titleveiw);
        final View dialogLayout = rootView.findViewById(R.id.dialog_layout);
        // The dialog body is always clickable.
        clickableViews.add(dialogLayout);

        if (pTitleView != null) {
            // Sub-styles 10, 12 and 14 hide the title bar and drop the dialog's top margin, which
            // expects RelativeLayout params.
            if (subStyle == 10 || subStyle == 12 || subStyle == 14){
                pTitleView.setVisibility(GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                dialogLayout.setLayoutParams(layoutParams);
            }else {
                //标题栏可以点击
                clickableViews.add(pTitleView);
            }

        }
        // Sub-style 15 shows the icon only when a URL exists, loading it into the inherited
        // iconBitmap field, and recolors the button blue. It gets no bounce animation.
        if (subStyle == 15){
            String iconUrl = nativeAdData.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)){
                final ImageView icon  = rootView.findViewById(R.id.img_icon);
                icon.setVisibility(VISIBLE);
                binderBuilder.iconImageId(R.id.img_icon);
                NewPictureLoader.getInstance().downPictureBitmap(getContext(), iconUrl, new PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (icon != null) {
                            iconBitmap = bitmap;
                            icon.setImageBitmap(iconBitmap);
                        }
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {

                    }
                });
            }
            if (buttonView != null) {
                buttonView.setButtonColor(Color.parseColor("#0099FF"));
                buttonView.setRipplesColor(Color.parseColor("#800099FF"));
            }

        } else {
            // This bounce repeats until closeAd, scaling 1.0 to 0.8 and back again in each 1000 ms
            // cycle.
            animatorSet = new AnimatorSet();
            ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(dialogButton, "scaleX", 1.0F, 0.8F, 1.0F);
            ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(dialogButton, "scaleY", 1.0F, 0.8F, 1.0F);
            bounceAnimX.setRepeatCount(ObjectAnimator.INFINITE);
            bounceAnimY.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(1000L);
            animatorSet.play(bounceAnimX).with(bounceAnimY);
            animatorSet.start();
        }

        // Starts empty so that a missing description can be replaced by the title below.
        String desAdText = "";
        View mediaView = nativeAdData.getMediaView();
        // A ready media view marks the ad ready at once, gets a fixed 1.6 ratio, and has its
        // background built from any cached big bitmap. The background is added first so it sits
        // beneath the media.
        if (mediaView != null) {
            ready = true;
            // A view can have only one parent, so the media view is detached before being added
            // here.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }

            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imgParams.gravity = Gravity.CENTER;

            mediaContainer.setRatio(1.6f);
            LogUtil.i(TAG, "createView has mediaView, ratio=" + 1.6f);
            setMediaBackground(mediaContainer,nativeAdData.getBigBitmap());
            mediaContainer.addView(mediaView, imgParams);

            FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoParam.gravity = Gravity.BOTTOM + Gravity.RIGHT;
            mediaContainer.addView(logoLayout, logoParam);
            setGGLogo(logoLayout);

            if (subStyle == 15){
                setDialog15TopLayoutParams(mediaContainer);
            }
            clickableViews.add(mediaView);
        } else {
            // Without a media view, a cached bitmap is added synchronously, a URL is loaded
            // asynchronously, and with neither the open fails with "-12".
            String imgUrl = getImageUrl();
            if(nativeAdData.getBigBitmap()!=null){
                addBigImage(mediaContainer,nativeAdData.getBigBitmap());
            }
            else if (!TextUtils.isEmpty(imgUrl)) {
                loadPicture(imgUrl, new PictureBitmapListener() {
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        LogUtil.i(TAG, "load img Success url:"+url);
                        nativeAdData.setBigBitmap(bitmap);
                        addBigImage(mediaContainer, bitmap);
                    }

                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(TAG, "load img failed: " + msg);
                        ready = false;
                        adParam.openFail("-13", msg, "", "");
                    }
                });
            } else {
                ready = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }

        if(!TextUtils.isEmpty(nativeAdData.getDesc())){
            desAdText = nativeAdData.getDesc();
        }

        // The title falls back to fixed default text, so titleText is never empty and the
        // description block below always runs.
        String titleText;
        if(!TextUtils.isEmpty(nativeAdData.getTitle())){
            titleText = nativeAdData.getTitle();
        } else {
            titleText = "猜你喜欢";
        }

        String buttonText;
        if(!TextUtils.isEmpty(nativeAdData.getButtonText())){
            buttonText = nativeAdData.getButtonText();
        }
        else {
            buttonText = "点击查看";
        }
        if (title != null) {
            if (!TextUtils.isEmpty(titleText)){
                title.setText(titleText);
            }
            binderBuilder.titleId(R.id.title_text);
        }

        if (!TextUtils.isEmpty(desAdText) || !TextUtils.isEmpty(titleText)){
            //3、6号样式在描述前拼接标题
            if (subStyle == 3 || subStyle == 6){
               // For example, title "A" and description "B" become "A  B". Other styles use the
               // title only when the description is empty.
               desAdText = titleText + "  " + desAdText;
            }else if (TextUtils.isEmpty(desAdText)){
                desAdText = titleText;
            }

            if (desc != null) {
                desc.setVisibility(VISIBLE);
                desc.setText(desAdText);
                binderBuilder.descId(R.id.desc_text);
            }
        }

        // The button id is the same dialog_btn in both branches above, so re-setting the
        // call-to-action id keeps the binder consistent.
        if (dialogButton != null) {
            clickableViews.add(dialogButton);
            dialogButton.setText(buttonText);
            binderBuilder.callToActionId(dialogButton.getId());
        }

        // The empty listener makes the overlay itself clickable, so taps on the dimmed area are
        // consumed and do not reach views beneath.
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        // Sub-styles 19, 20 and 21 shrink the close button to 11, 15 and 20dp with matching
        // margins and padding. For example, 20 gets 15dp, an 8dp vertical margin and 1dp padding.
        // Other styles keep the size from their layout.
        int closeLp = 0;//图片大小
        int closePadding = 0;//偏移padding
        int closeTopMargin = 0;//上下边距
        if(subStyle == 19){
            closeLp = DipUtils.dip2px(getContext(),11);
            closeTopMargin = DipUtils.dip2px(getContext(),10);
            LogUtil.i(TAG, "关闭按钮点击范围11dp");
        }else if(subStyle == 20){
            closeLp = DipUtils.dip2px(getContext(),15);
            closeTopMargin = DipUtils.dip2px(getContext(),8);
            closePadding = DipUtils.dip2px(getContext(),1);
            LogUtil.i(TAG, "关闭按钮点击范围15dp");
        }else if(subStyle == 21){
            closeLp = DipUtils.dip2px(getContext(),20);
            closeTopMargin = DipUtils.dip2px(getContext(),5);
            closePadding = DipUtils.dip2px(getContext(),4);
            LogUtil.i(TAG, "关闭按钮点击范围20dp");
        }else{
            LogUtil.i(TAG, "关闭按钮点击范围按样式布局大小");
        }
        if(closeLp > 0){
            // The cast expects the close view inside a LinearLayout; any exception is swallowed
            // and the inflated size is kept.
            try {
                LinearLayout.LayoutParams lP = (LinearLayout.LayoutParams) closeView.getLayoutParams();
                lP.width = closeLp;
                lP.height = closeLp;
                lP.topMargin = closeTopMargin;
                lP.bottomMargin = closeTopMargin;
                closeView.setLayoutParams(lP);
                closeView.setPadding(closePadding,closePadding,closePadding,closePadding);
            }catch (Exception e){
            }
        }
        // Hidden until showAd reveals it, immediately or after the close delay.
        closeView.setVisibility(INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                closeAd();
            }
        });
        // Download states rewrite the button label. Progress always shows a percentage, such as 42
        // for "42%". The other states change the text only when the ad supplied its own button
        // text.
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText()) && dialogButton != null) {
                    dialogButton.setText("点击安装");
                }
            }

            public void downloadFailed(int progress, String error) {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText()) && dialogButton != null) {
                    dialogButton.setText(nativeAdData.getButtonText());
                }

            }

            public void downloadActive(int progress) {
                if (dialogButton != null) {
                    dialogButton.setText("下载" + progress + "%");
                }

            }

            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText()) && dialogButton != null) {
                    dialogButton.setText("点击打开");
                }

            }
        });
        // The default fills the width and wraps the height; landscape swaps this so the dialog
        // fills the height and its width is set by the pre-draw listener.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            rootParams.width = LayoutParams.WRAP_CONTENT;
            rootParams.height = LayoutParams.MATCH_PARENT;
            LogUtil.i(TAG, "mediaLayout.getViewTreeObserver");
            preDrawCount = 0;

            // Sub-styles 2 and 5 have an inner layout that must also wrap its width so the dialog
            // can narrow to the media.
            if(subStyle == 2 || subStyle == 5){
                View layoutView = rootView.findViewById(R.id.dialog_layout_2);
                if (layoutView!=null) {
                    ViewGroup.LayoutParams layoutLayoutParams = layoutView.getLayoutParams();
                    layoutLayoutParams.width = LayoutParams.WRAP_CONTENT;
                    layoutView.setLayoutParams(layoutLayoutParams);
                }
            }
            // Measures the dialog width as the media width plus the dialog's horizontal padding,
            // plus 20dp for sub-styles 9–17. Returning false cancels each draw pass, so the new
            // sizes apply on the next pass.
            mediaContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    int w;
                    if (preDrawCount > 1) {
                        mediaContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
                    if (layoutParams != null) {
                        int paddingLeft = dialogLayout.getPaddingLeft();
                        int paddingRight = dialogLayout.getPaddingRight();
                        if (subStyle >= 9 && subStyle <= 17) {
                            w = mediaContainer.getWidth() + paddingLeft + paddingRight
                                    + DipUtils.dip2px(getContext(),10) * 2;
                        }else {
                            w = mediaContainer.getWidth() + paddingLeft + paddingRight;
                        }

                        // The dialog is at least 90% as wide as the root is tall. For a 1000px
                        // root, a non-9–17 style with 600px of media and no padding is widened to
                        // 900px, and the media ratio becomes 900 divided by its height.
                        int layoutMinWidth = rootView.getHeight() * 9 / 10;
                        ViewGroup.LayoutParams mediaLayoutParams = mediaContainer.getLayoutParams();
                        LogUtil.i(TAG, "mediaLayout.getWidth=" + w + " -- getHeight=" + mediaContainer.getHeight() + " -- ratio=" + mediaContainer.getRatio());
                        LogUtil.i(TAG, "w=" + w + " -- layoutMinWidth=" + layoutMinWidth);
                        if (w < layoutMinWidth) {
                            if (subStyle >= 9 && subStyle <= 17) {
                                w = layoutMinWidth - paddingLeft - paddingRight - DipUtils.dip2px(getContext(),10) * 2;
                            }else {
                                w = layoutMinWidth - paddingLeft - paddingRight;
                            }
                            mediaLayoutParams.width = w ;
                            LogUtil.i(TAG, "mediaLayout.width=" + mediaLayoutParams.width);
                            mediaContainer.setRatio((float) mediaLayoutParams.width / mediaContainer.getHeight());
                            mediaContainer.setLayoutParams(mediaLayoutParams);
                            w = layoutMinWidth;
                        } else {
                            float ratio = (float) mediaContainer.getWidth() / mediaContainer.getHeight();
                            // When the measured ratio strays more than 1 from the container's
                            // ratio, the width is recomputed from height times ratio and the ratio
                            // is cleared. For example, with a ratio of 1.6, a height of 500 and a
                            // width of 1400 (2.8), the width becomes 800.
                            if (mediaContainer.getRatio() != 0.0F && (ratio > mediaContainer.getRatio() + 1.0F || ratio < mediaContainer.getRatio() - 1.0F)) {
                                mediaLayoutParams.width = (int) (mediaContainer.getHeight() * mediaContainer.getRatio());
                                mediaContainer.setRatio(0.0F);
                                mediaContainer.setLayoutParams(mediaLayoutParams);

                                if (subStyle >= 9 && subStyle <= 17) {
                                    w = mediaLayoutParams.width + paddingLeft + paddingRight
                                            + DipUtils.dip2px(getContext(),10) * 2;
                                }else {
                                    w = mediaLayoutParams.width + paddingLeft + paddingRight;
                                }
                            }
                        }
                        layoutParams.width = w;
                        layoutParams.height = LayoutParams.MATCH_PARENT;
                        dialogLayout.setLayoutParams(layoutParams);
                    }

                    ++preDrawCount;
                    return false;
                }
            });
        }
        // Sub-style 15 fills the height below the status bar; the other styles are centered.
        if (subStyle == 15){
            rootParams.height = LayoutParams.MATCH_PARENT;
            rootParams.topMargin = NotchUtil.getStatusBarHeight(getContext());
        }else {
            rootParams.gravity = Gravity.CENTER;
        }

        addView(rootView, rootParams);
        if (binderBuilder != null) {
            // Registered twice: once through the built binder with FrameLayout params, and once
            // with the root view group itself, both using the same clickable list.
            nativeAdData.registerView(binderBuilder.build(), clickableViews, (FrameLayout.LayoutParams) rootView.getLayoutParams());
        }
        nativeAdData.registerView((ViewGroup) rootView, clickableViews, rootView.getLayoutParams());

    }

    @Override
    public void closeAd() {
        // Reports a successful open before cancelling the bounce and handing off to the base
        // close.
        if (adParam != null) {
            adParam.openSuccess();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.closeAd();
    }

    @Override
    public void onAdClick() {
        super.onAdClick();
        //还原关闭按钮点击范围
        try {
            // After a click, sub-styles 19–21 enlarge the close button to 25dp with 6dp padding
            // and a 5dp top margin; cast failures are swallowed.
            if(subStyle == 19 || subStyle == 20 || subStyle == 21) {
                int closeLp = DipUtils.dip2px(getContext(), 25);//图片大小
                int closePadding = DipUtils.dip2px(getContext(), 6);//偏移padding
                LinearLayout.LayoutParams lP = (LinearLayout.LayoutParams) closeView.getLayoutParams();
                lP.width = closeLp;
                lP.height = closeLp;
                lP.topMargin = DipUtils.dip2px(getContext(), 5);//恢复上下边距
                lP.bottomMargin = 0;
                closeView.setLayoutParams(lP);
                closeView.setPadding(closePadding, closePadding, closePadding, closePadding);
                LogUtil.i(TAG, "关闭按钮点击范围还原出25dp");
            }
        }catch (Exception e){
        }
    }

    /**
     * 显示标签和广告logo
     * @param layout logo容器
     */
    @Override
    protected void setGGLogo(LinearLayout layout) {
        // The source label is added first, so it sits left of the logo in the horizontal holder;
        // sub-style 15 uses slightly larger margins.
        if (!TextUtils.isEmpty(nativeAdData.getAdSource())) {
            TextView view = new TextView(getContext());
            view.setId(R.id.tv_source);
            view.setBackgroundColor(Color.parseColor("#80000000"));
            view.setText(nativeAdData.getAdSource());
            view.setPadding(DipUtils.dip2px(getContext(), 5), 0, DipUtils.dip2px(getContext(), 5), 0);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setTextSize(10);
            view.setText(nativeAdData.getAdSource());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (subStyle == 15){
                params.bottomMargin = DipUtils.dip2px(getContext(),5);
                params.rightMargin = DipUtils.dip2px(getContext(), 37);
            }else {
                params.rightMargin = DipUtils.dip2px(getContext(), 35);
            }
            layout.addView(view, params);
        }


        ImageView logoView = new ImageView(getContext());
        // Falls back to a bundled drawable when the ad gives no logo bitmap, and the logo is
        // always 30x15dp.
        if (nativeAdData.getAdLogo() != null) {
            logoView.setImageBitmap(nativeAdData.getAdLogo());
        } else {
            logoView.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(DipUtils.dip2px(getContext(), 30), DipUtils.dip2px(getContext(), 15));
        if (subStyle == 15){
            logoParam.bottomMargin = DipUtils.dip2px(getContext(),5);
            logoParam.rightMargin = DipUtils.dip2px(getContext(), 2);
        }

        logoView.setId(R.id.img_logo);
        layout.addView(logoView, logoParam);
    }

    @Override
    public void showAd(ADParam adParam, ADContainer adContainer) {
        // The container, the parameters and the request flag are saved first, so a not-yet-ready
        // view can finish the display later from addBigImage.
        this.adContainer = adContainer;
        showRequested = true;
        this.adParam = adParam;
        if (ready) {
            // Displays only when the view has not been attached yet; an existing parent is logged
            // and the display is skipped.
            if (this.getParent() != null) {
                LogUtil.e(TAG, "不知道从哪里来的parent：" + this);
            } else {
                String topMargin = this.adParam.getValue("y");
                if (!TextUtils.isEmpty(topMargin)) {
                    topOffset = Integer.parseInt(topMargin);
                }

                FrameLayout.LayoutParams selfParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                selfParams.gravity = Gravity.CENTER;
                // With only the inflated root as a child, a positive offset moves it to the top
                // with that margin, centered horizontally.
                if (this.getChildCount() == 1 && topOffset > 0) {
                    FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) this.getChildAt(0).getLayoutParams();
                    childParams.gravity = Gravity.CENTER_HORIZONTAL;
                    childParams.topMargin = topOffset;
                }

                this.setLayoutParams(selfParams);
                // The Handler is created on the calling thread, so the delayed reveal runs on that
                // thread's looper.
                int delay = this.getCloseDelay(adParam);
                if (delay > 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            closeView.setVisibility(VISIBLE);
                        }
                    }, delay);
                } else {
                    this.closeView.setVisibility(VISIBLE);
                }
                // Sub-style 15 slides the dialog up from the screen height to its place over 500
                // ms.
                if (subStyle == 15){
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.dialog_layout),
                             "translationY", screenHeight, 0);
                    animator.setDuration(500);
                    animator.start();
                }
                // Show callbacks and the "plaque" show report fire only on the path that actually
                // displays the ad.
                adParam.onADShow();
                reportShow(adContainer, "plaque");
            }

        }
    }
}
