package com.mbridge.msdk.mbbid.out;

import com.mbridge.msdk.StandInAds;

import org.json.JSONObject;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). A bid answers the unit's price with a fresh token; a unit without a price fails. */
public class BidManager {
    private final String unitId;
    private BidListennning listener;

    public BidManager(String placementId, String unitId) {
        this.unitId = unitId;
    }

    public BidManager(BannerBidRequestParams params) {
        this.unitId = params.unitId;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        final JSONObject ad = StandInAds.unit(unitId);
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null || ad.optDouble("price", 0) <= 0) {
                    listener.onFailed("no bid for unit " + unitId);
                    return;
                }
                listener.onSuccessed(new BidResponsed(ad.optString("price"), StandInAds.newToken(unitId)));
            }
        });
    }
}
