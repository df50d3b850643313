package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). */
public class BannerBidRequestParams {
    final String unitId;

    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        this.unitId = unitId;
    }
}
