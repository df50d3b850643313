package com.mbridge.msdk.out;

import org.json.JSONObject;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). One native ad, from its unit's data. */
public class Campaign {
    private final JSONObject ad;

    public Campaign(JSONObject ad) {
        this.ad = ad;
    }

    public String getAppName() {
        return ad.optString("title");
    }

    public String getAppDesc() {
        return ad.optString("desc");
    }

    public String getIconUrl() {
        return ad.optString("icon");
    }

    public String getImageUrl() {
        return ad.optString("image");
    }

    public int getType() {
        return ad.optInt("type");
    }
}
