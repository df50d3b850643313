package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.StandInAds;

import org.json.JSONObject;

/**
 * Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). A load makes the unit's video ready; a show plays it through onAdShow, then, when the
 * unit's video is watched to the end ("complete"), onVideoComplete and onEndcardShow, and
 * onAdClose with a RewardInfo from the unit's data. Each loaded video plays once.
 */
public class MBRewardVideoHandler {
    protected final String unitId;
    private RewardVideoListener listener;
    private JSONObject video;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
                MBridgeIds ids = new MBridgeIds(unit);
                if (ad == null) {
                    listener.onVideoLoadFail(ids, "no fill for unit " + unit);
                    return;
                }
                listener.onLoadSuccess(ids);
                video = ad;
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    public boolean isReady() {
        return video != null;
    }

    public void show(String userId, String extra) {
        final JSONObject ad = video;
        video = null;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                MBridgeIds ids = new MBridgeIds(unitId);
                if (ad == null) {
                    listener.onShowFail(ids, "no video ready");
                    return;
                }
                listener.onAdShow(ids);
                boolean complete = ad.optBoolean("complete");
                if (complete) {
                    listener.onVideoComplete(ids);
                    listener.onEndcardShow(ids);
                }
                listener.onAdClose(ids, new RewardInfo(complete, ad.optString("reward_name"), ad.optString("reward_amount")));
            }
        });
    }
}
