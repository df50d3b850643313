/*
 * Builds a banner view from unit data read through StandInAds, not from a network request.
 * Callbacks are posted to the main looper instead of coming from the SDK.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.StandInAds;

import org.json.JSONObject;

/**
 * Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). The banner shows its ad's title; a click reports onClick, the close button (when allowed)
 * onCloseBanner, and being attached to a window onLogImpression. A loaded banner loads its unit
 * again every refresh time until it is released.
 */
public class MBBannerView extends FrameLayout {
    private String unitId;
    private boolean allowClose;
    private BannerAdListener listener;
    private int refreshSeconds;
    private boolean released;
    private final Handler refresher = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public MBBannerView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#1565C0"));
    }

    /**
     * Only the unit id is kept. In this stub the size and placement id are ignored, while the SDK
     * sizes the banner from BannerSize.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setRefreshTime(int seconds) {
        refreshSeconds = seconds;
    }

    public void release() {
        released = true;
        refresher.removeCallbacks(refresh);
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowClose = allow;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        show(StandInAds.unit(unitId));
    }

    public void loadFromBid(String token) {
        show(StandInAds.unit(StandInAds.unitOfToken(token)));
    }

    private void show(final JSONObject ad) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                final MBridgeIds ids = new MBridgeIds(unitId);
                if (released) {
                    return;
                }
                if (ad == null) {
                    listener.onLoadFailed(ids, "no fill for unit " + unitId);
                    return;
                }
                removeAllViews();
                TextView title = new TextView(getContext());
                title.setText(ad.optString("title"));
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(ids);
                    }
                });
                if (allowClose) {
                    Button close = new Button(getContext());
                    close.setText("X");
                    close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCloseBanner(ids);
                        }
                    });
                    addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                }
                if (refreshSeconds > 0) {
                    refresher.postDelayed(refresh, refreshSeconds * 1000L);
                }
                listener.onLoadSuccessed(ids);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && getChildCount() > 0) {
            listener.onLogImpression(new MBridgeIds(unitId));
        }
    }
}
