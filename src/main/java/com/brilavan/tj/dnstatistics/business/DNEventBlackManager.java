/*
 * Decides which event names are dropped before they are stored. There are two rules: a fixed
 * pattern for ad load events, and a name list kept in MMKV. requestServerBlackConfig first reloads
 * the list from MMKV, then asks the gate whether a server refresh is allowed. The gate allows one
 * when the last request time is missing or more than three hours old. On a pool thread it then
 * sends a GET with Base64-encoded device JSON appended to the URL, replaces the list with the
 * returned names and saves them again.
 */
package com.brilavan.tj.dnstatistics.business;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.dnstatistics.constants.DNConstant;
import com.brilavan.tj.dnstatistics.utils.DNThreadPools;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNEventBlackManager {
    private static DNEventBlackManager instance;
    /**
     * -1 means not yet decided, 0 means throttled and 1 means allowed; nothing resets it, so the
     * first decision holds for the life of the process.
     */
    private int serverConfigState = -1;
    private static final String spKey = "sdk_kafka_black";
    private static final String spKeyTime = "sdk_kafka_black_time";
    /**
     * Replaced as a whole by the local load and by a non-empty server reply.
     */
    private ArrayList<String> blackEvents = new ArrayList<String>();
    private DNEventBlackManager() {

    }

    /**
     * An empty, unparsable or empty-array stored value leaves the current list unchanged.
     */
    private void loadLocalBlackList() {
        String localSave = MMKVUtils.getString(spKey, "");
        if(!TextUtils.isEmpty(localSave)) {
            try {
                JSONArray array = new JSONArray(localSave);
                if(array != null && array.length() > 0){
                    blackEvents.clear();
                    for (int i = 0;i < array.length(); i++) {
                        blackEvents.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static DNEventBlackManager getInstance() {
        if(instance == null) {
            instance = new DNEventBlackManager();
        }
        return instance;
    }

    /**
     * The event must not be null, because startsWith would throw; for example
     * "ad_banner_default_load" is blocked by the pattern alone.
     */
    public boolean isBlack(String event) {
        if (event.startsWith("ad_") && event.endsWith("_default_load")) {
            LogUtil.i("tj-dnstatistics", "isBlack :  " + event + " remove load event ");
            return true;
        }

        if (blackEvents == null) return false;
        if (blackEvents.contains(event)) {
            LogUtil.i("tj-dnstatistics", "isBlack  " + event + " is in black ");
            return true;
        }
        return false;
    }

    /**
     * Example: a stored time 2 hours ago gives a difference of 7,200,000, which is at most
     * 10,800,000, so the state is 0. At 4 hours the difference is 14,400,000, so now is stored and
     * the state is 1. abs also throttles when the clock moved backwards. The time is stored before
     * the request, so a failed request still blocks for three hours.
     */
    public boolean isCanRequestServerBlackConfig() {
        if (serverConfigState == -1) {
            if(MMKVUtils.getLong(spKeyTime, 0L) != 0 && Math.abs(DNTimeUtils.getInstance().getDate().getTime() - MMKVUtils.getLong(spKeyTime, 0L)) <= 3*3600*1000) {
                serverConfigState = 0;
            } else {
                MMKVUtils.putLong(spKeyTime, DNTimeUtils.getInstance().getDate().getTime());
                serverConfigState = 1;
            }
        }
        return serverConfigState == 1;
    }

    /**
     * Called on each activity creation; the local list is reloaded every time, but the gate allows
     * at most one network request per process.
     */
    public void requestServerBlackConfig() {
        loadLocalBlackList();
        if(!isCanRequestServerBlackConfig()) return;

        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("tj-dnstatistics", "request server black config. ");
                HttpClient client = new HttpClient();
                // Failures while filling the JSON are swallowed, so a partly filled object is
                // still sent.
                JSONObject restMonitorJson = new JSONObject();
                try {
                    restMonitorJson.put("appid", Utils.get_appid());
                    restMonitorJson.put("pid", Utils.get_prjid());
                    restMonitorJson.put("cha_id", Utils.getChannel());
                    restMonitorJson.put("imei", Utils.get_imei());
                    restMonitorJson.put("oaid", Utils.get_oaid());
                    restMonitorJson.put("lsn", Utils.get_c_lsn());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // A dn.black_url system property, when set, replaces DNConstant.EVENT_BlACK_URL as
                // the base to which the encoded JSON is appended.
                HttpResponse httpResponse = client.get(System.getProperty("dn.black_url", DNConstant.EVENT_BlACK_URL) + Base64Util.encode(restMonitorJson.toString()));
                int code = httpResponse.getCode();
                // A status other than 200, or an empty body, keeps the existing list.
                if (code == 200) {
                    String body = httpResponse.getBody();
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject json = new JSONObject(body);
                            if(json.has("names")) {
                                JSONArray array = json.getJSONArray("names");
                                // A missing or empty names array changes neither the list nor the
                                // stored copy, so an empty reply cannot clear it.
                                if(array != null && array.length() > 0){
                                    blackEvents.clear();
                                    for (int i = 0;i < array.length(); i++) {
                                        blackEvents.add(array.getString(i));
                                    }
                                    // Saved so that a later launch, even a throttled one, loads
                                    // this list through loadLocalBlackList.
                                    MMKVUtils.putString(spKey, array.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
