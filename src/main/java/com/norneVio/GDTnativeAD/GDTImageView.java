/*
 * Image view that waits for layout before loading its remote image, so the request can be sized
 * from the view's laid-out bounds. setImageUrl stores a new URL, clears the request flag and asks
 * for a layout; onLayout then starts one request per URL change. setImageType chooses which
 * request chain is used.
 */
package com.norneVio.GDTnativeAD;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ad.gdt.R;
import com.bumptech.glide.b;
import com.bumptech.glide.i;
import com.brilavan.core.common.ui.DipUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GDTImageView extends AppCompatImageView {
    private String imageUrl = "";
    private int imageType;
    /**
     * Set once onLayout starts a request for the current URL and cleared only when the URL
     * changes, so repeated layouts do not reload the image.
     */
    private final AtomicBoolean loadRequested = new AtomicBoolean(false);

    public GDTImageView(@NonNull Context context) {
        super(context);
    }

    public GDTImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GDTImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        // url must not be null, since equals is called on it; passing the current URL again does
        // nothing.
        if (!url.equals(imageUrl)) {
            imageUrl = url;
            loadRequested.set(false);
            requestLayout();
        }
    }

    /**
     * Does not trigger a reload; it only affects the next request made in onLayout.
     */
    public void setImageType(int type) {
        this.imageType = type;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int currentWidth = right - left;
        int currentHeight = bottom - top;
        if (!TextUtils.isEmpty(imageUrl) && loadRequested.compareAndSet(false, true)) {
            int width;
            int height;
            // With no size yet the request is 360x640 dip; otherwise it is a square of the longer
            // side, e.g. 300x200 px requests 300x300.
            if (currentWidth <= 0 && currentHeight <= 0) {
                width = DipUtils.dip2px(this.getContext(), 360);
                height = DipUtils.dip2px(this.getContext(), 640);
            } else {
                width = Math.max(currentWidth, currentHeight);
                height = width;
            }
            i<?> builder;
            // Type 1 uses a separate chain; every other type passes the gdt_icon_image_empty
            // drawable into its chain.
            if (imageType == 1) {
                builder = b.t(this).l().w0(imageUrl);
            } else {
                builder = b.t(this).r(imageUrl)
                        .f().i().h(R.drawable.gdt_icon_image_empty);
            }
            builder.S(width, height).s0(this);
        }
    }
}
