package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). */
public interface BidListennning {
    void onFailed(String msg);

    void onSuccessed(BidResponsed bidResponsed);
}
