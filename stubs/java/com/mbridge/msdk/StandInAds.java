package com.mbridge.msdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Mintegral SDK, an ad service not served here: only the classes and members the
 * agents call. The ads it serves come from the run: the JSON file that the system property
 * mbridge.units names, read on every request, maps a unit id to its ad:
 * {"unit": {"price": "1.25", "title": "..", "desc": "..", "icon": "url", "image": "url",
 * "complete": true, "reward_name": "coins", "reward_amount": "10"}}.
 * A unit it was not given, or any unit before MBridgeSDK.init, fails. Callbacks come on the main
 * thread.
 */
public final class StandInAds {
    public static final String TAG = "MBridgeStandIn";
    private static final Map<String, String> tokenUnits = new ConcurrentHashMap<>();
    private static volatile boolean initialized;

    private StandInAds() {
    }

    public static void setInitialized() {
        initialized = true;
    }

    /** The unit's ad, or null (logged) when there is none to serve. */
    public static JSONObject unit(String unitId) {
        if (!initialized) {
            Log.w(TAG, "SDK not initialized, no ad for " + unitId);
            return null;
        }
        String path = System.getProperty("mbridge.units", "");
        try {
            JSONObject units = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            JSONObject unit = units.optJSONObject(String.valueOf(unitId));
            if (unit == null) {
                Log.w(TAG, "no fill for unit " + unitId);
            }
            return unit;
        } catch (IOException | org.json.JSONException e) {
            Log.w(TAG, "no units from '" + path + "': " + e.getMessage());
            return null;
        }
    }

    /** A fresh bid token for the unit. */
    public static String newToken(String unitId) {
        String token = UUID.randomUUID().toString();
        tokenUnits.put(token, unitId);
        return token;
    }

    public static String unitOfToken(String token) {
        String unit = token == null ? null : tokenUnits.get(token);
        return unit == null ? "" : unit;
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
