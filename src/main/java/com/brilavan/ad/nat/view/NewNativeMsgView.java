/*
 * Builds an info-flow ad row. The parent's initViews lays out the icon row first. A vertical
 * column with a title and a description is then appended to that same row and added to clickViews
 * beside the parent's views.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.nat.NativeAdData;

/**
 * An info-flow ad: the icon of NativeIconView with the ad's title and description beside it.
 */
public class NewNativeMsgView extends NativeIconView {

    public NewNativeMsgView(@NonNull Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected void initViews() {
        // Runs the parent's layout first, so the text column is added after whatever the parent
        // already put in row.
        super.initViews();
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        // TextUtils.isEmpty covers both null and "", so a missing title shows the fixed
        // placeholder text instead of a blank headline.
        title.setText(TextUtils.isEmpty(nativeData.getTitle()) ? "猜你喜欢" : nativeData.getTitle());
        texts.addView(title);
        TextView desc = new TextView(getContext());
        desc.setTextColor(Color.DKGRAY);
        // The description has no fallback, so a missing one leaves the second line empty.
        desc.setText(nativeData.getDesc());
        texts.addView(desc);
        row.addView(texts);
        clickViews.add(texts);
    }
}
