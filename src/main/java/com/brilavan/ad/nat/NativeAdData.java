/*
 * Lets a platform adapter fill NativeData's protected fields from its own loaded ad; the views
 * then read them through NativeData's getters. The adParam given to the constructor is what both
 * getADParam and getAdParam return.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.view.View;

import com.brilavan.ad.common.ADParam;

import java.util.List;

/**
 * The native data a platform adapter fills from its loaded ad.
 */
public class NativeAdData extends NativeData {
    private final Context context;
    private Object data;
    private String renderType;

    public NativeAdData(Context context, ADParam adParam) {
        this.context = context;
        this.adParam = adParam;
    }

    public ADParam getAdParam() {
        return adParam;
    }

    /** The platform's own ad object. */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Writes the title that getTitle returns.
     */
    public void setTittle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public void setIconBitmapUrl(String url) {
        this.iconUrl = url;
    }

    public void setImageList(List<String> images) {
        this.imageList = images;
    }

    public void setMediaView(View view) {
        this.mediaView = view;
    }
}
