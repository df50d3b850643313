package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mbridge.msdk.StandInAds;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). */
public class MBridgeSDK {

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    /** Serves ads from now on; an app id or key that is missing leaves it not initialized. */
    public void init(Map<String, String> config, Context context) {
        if (TextUtils.isEmpty(config.get("appId")) || TextUtils.isEmpty(config.get("appKey"))) {
            Log.w(StandInAds.TAG, "init refused: no app id or key");
            return;
        }
        Log.i(StandInAds.TAG, "init appId=" + config.get("appId"));
        StandInAds.setInitialized();
    }
}
