package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.StandInAds;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). The reward video of a won bid: it loads the unit of the bid's token. */
public class MBBidRewardVideoHandler extends MBRewardVideoHandler {

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void loadFromBid(String token) {
        load(StandInAds.unitOfToken(token));
    }

    public boolean isBidReady() {
        return isReady();
    }

    public void showFromBid(String userId, String extra) {
        show(userId, extra);
    }
}
