package com.mbridge.msdk.out;

import android.content.Context;

import com.mbridge.msdk.StandInAds;

import java.util.Map;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). The native ad of a won bid: it loads the unit of the bid's token. */
public class MBBidNativeHandler extends MBNativeHandler {

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String token) {
        load(StandInAds.unitOfToken(token));
    }

    public void bidRelease() {
        release();
    }
}
