/*
 * Native ads come from StandInAds' unit file, not from a network request as in the SDK. The
 * Context passed in and the placement_id property are ignored in this stub.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.mbridge.msdk.StandInAds;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). A load answers the unit's ad as one Campaign; registerView makes the given views report
 * clicks through onAdClick and logs one impression.
 */
public class MBNativeHandler {
    protected final String unitId;
    private NativeListener.NativeAdListener listener;
    private boolean released;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        unitId = String.valueOf(properties.get("unit_id"));
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(unitId);
    }

    protected void load(final String unit) {
        final JSONObject ad = StandInAds.unit(unit);
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (ad == null) {
                    listener.onAdLoadError("no fill for unit " + unit);
                    return;
                }
                listener.onAdLoaded(Collections.singletonList(new Campaign(ad)), 0);
            }
        });
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!released) {
                        listener.onAdClick(campaign);
                    }
                }
            });
        }
        listener.onLoggingImpression(1);
    }

    public void release() {
        released = true;
        Log.i(StandInAds.TAG, "native handler released, unit " + unitId);
    }
}
