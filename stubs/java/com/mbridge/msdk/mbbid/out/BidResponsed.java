package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import android.util.Log;

import com.mbridge.msdk.StandInAds;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). One bid: its price in USD and its token. */
public class BidResponsed {
    private final String price;
    private final String bidToken;

    BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getCur() {
        return "USD";
    }

    public String getBidToken() {
        return bidToken;
    }

    public void sendWinNotice(Context context) {
        Log.i(StandInAds.TAG, "win " + bidToken);
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        Log.i(StandInAds.TAG, "loss " + bidToken + " " + code);
    }
}
