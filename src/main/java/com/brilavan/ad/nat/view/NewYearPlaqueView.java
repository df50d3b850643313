/*
 * Adds nothing of its own: it hands the ad data to NewNativePlaqueView and shows that plaque
 * unchanged.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brilavan.ad.nat.NativeAdData;

/**
 * Drawn as NewNativePlaqueView draws a plaque.
 */
public class NewYearPlaqueView extends NewNativePlaqueView {

    public NewYearPlaqueView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }
}
