/*
 * Inherits all drawing from NewYearBannerView and only passes its constructor arguments through.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brilavan.ad.nat.NativeAdData;

/**
 * Drawn as NewYearBannerView draws a banner.
 */
public class NativeGifBannerView extends NewYearBannerView {

    public NativeGifBannerView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }
}
