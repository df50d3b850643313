package com.mbridge.msdk.mbbid.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). */
public class BidLossCode {
    private final int code;

    private BidLossCode(int code) {
        this.code = code;
    }

    public static BidLossCode bidPriceNotHighest() {
        return new BidLossCode(102);
    }

    @Override
    public String toString() {
        return "BidLossCode{" + code + "}";
    }
}
