/*
 * Tracks game state taken from tracked events, keeps it in MMKV and adds it to "stay_time"
 * duration events. The state is the current level, three token values and a list of activities.
 * gameBusinessInit restores this state at startup. DNLogicManager.trackEvents hands each event to
 * gameBusinessHandle, which updates the state. onPause calls sendDurationEvent, which removes
 * expired activities once per process and then emits "stay_time" through trackEvents. All state is
 * static, so it is shared regardless of instance.
 */
package com.brilavan.tj.dnstatistics.business;

import android.os.Build;
import android.text.TextUtils;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNGameBusinessManager {
    private static DNGameBusinessManager instance;
    private static String levelId = "";
    private static String tokenCoin = "";
    private static String tokenDiamond = "";
    private static String tokenPower = "";
    /**
     * Each element is an object with activity_id, activity_progress, valid_time and
     * activity_bonus_id; the array is null until it is restored or the first activity event
     * arrives.
     */
    private static JSONArray activities;
    /**
     * Set once a pass gets past the clock check, so expired activities are removed at most once
     * per process.
     */
    private static boolean activityChecked = false;
    private DNGameBusinessManager() {

    }

    public static DNGameBusinessManager getInstance() {
        if(instance == null)
            instance = new DNGameBusinessManager();
        return instance;
    }

    /**
     * Missing keys restore as ""; activity JSON that cannot be parsed leaves activities null.
     */
    public void gameBusinessInit() {
        levelId = MMKVUtils.getString("_kafka_level_id_", "");
        tokenCoin = MMKVUtils.getString("_kafka_token_coin_", "");
        tokenDiamond = MMKVUtils.getString("_kafka_token_diamond_", "");
        tokenPower = MMKVUtils.getString("_kafka_token_power_", "");
        String activityLocal = MMKVUtils.getString("_kafka_activity_key_", "");
        if (activityLocal.length() > 0) {
            try {
                activities = new JSONArray(activityLocal);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * duration is in milliseconds and is sent as the string "time"; empty state values are left
     * out. The resulting "stay_time" event matches no branch in gameBusinessHandle, so sending it
     * changes no state.
     */
    public void sendDurationEvent(int duration) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("time", duration + "");
        if (!TextUtils.isEmpty(levelId)) {
            properties.put("level_id", levelId);
        }
        if (!TextUtils.isEmpty(tokenCoin)) {
            properties.put("token_coin", tokenCoin);
        }
        if (!TextUtils.isEmpty(tokenDiamond)) {
            properties.put("token_diamond", tokenDiamond);
        }
        if (!TextUtils.isEmpty(tokenPower)) {
            properties.put("token_power", tokenPower);
        }
        if (activities != null && activities.length() > 0) {
            // Expired activities are removed first; if none remain, the "activities" key is left
            // out.
            removeExpiredActivities();
            if(activities.length() > 0) {
                properties.put("activities", activities.toString());
            }
        }
        DNLogicManager.getInstance().trackEvents("stay_time", properties);
    }

    /**
     * Values are cast to String; a non-String game_level throws out of this method, and
     * trackEvents then stores nothing for that event.
     */
    public void gameBusinessHandle(String event, Map<String, Object> properties) {
        if (TextUtils.equals("um_plus_game_level", event)) {
            if (properties.containsKey("game_level")) {
                levelId = (String) properties.get("game_level");
                // An empty value clears the level in memory but keeps the stored one, which comes
                // back after a restart.
                saveIfNotEmpty("_kafka_level_id_", levelId);
            }
        }

        if (TextUtils.equals("pay_token_change", event) || TextUtils.equals("game_activity", event)) {
            updateGameState(properties);
        }
    }

    /**
     * The catch on Throwable means a bad cast stops the update at that step, while changes already
     * made stay in place.
     */
    private static void updateGameState(Map<String, Object> properties) {
        try {
            if (properties.containsKey("level_id")) {
                levelId = (String) properties.get("level_id");
                saveIfNotEmpty("_kafka_level_id_", levelId);
            }

            if (properties.containsKey("token_type")) {
                String tokenType = (String) properties.get("token_type");
                // A missing after_token sets the token to null in memory, so sendDurationEvent
                // leaves it out, while the stored value is kept.
                String afterToken = (String) properties.get("after_token");
                // "1" updates tokenCoin, "2" updates tokenDiamond and "3" updates tokenPower; any
                // other type changes nothing.
                if (TextUtils.equals("1", tokenType)) {
                    tokenCoin = afterToken;
                    saveIfNotEmpty("_kafka_token_coin_", tokenCoin);
                } else if (TextUtils.equals("2", tokenType)) {
                    tokenDiamond = afterToken;
                    saveIfNotEmpty("_kafka_token_diamond_", tokenDiamond);
                } else if (TextUtils.equals("3", tokenType)) {
                    tokenPower = afterToken;
                    saveIfNotEmpty("_kafka_token_power_", tokenPower);
                }
            }
            if (properties.containsKey("activity_id")) {
                String activityId = (String)properties.get("activity_id");
                // Optional fields that are absent become "".
                String activityProgress = properties.containsKey("activity_progress")? (String)properties.get("activity_progress"):"";
                String activityVaildTime = properties.containsKey("valid_time")? (String)properties.get("valid_time"):"";
                String activityBonusId = properties.containsKey("activity_bonus_id")? (String)properties.get("activity_bonus_id"):"";
                boolean isNew = true;
                // The first entry with the same activity_id is overwritten in place; otherwise a
                // new entry is appended below.
                if (activities != null && activities.length() > 0) {
                    for(int i = 0; i < activities.length(); i++) {
                        JSONObject json = (JSONObject)activities.get(i);
                        if (json.has("activity_id") && TextUtils.equals(json.getString("activity_id"), activityId)) {
                            isNew = false;
                            json.put("activity_id", activityId);
                            json.put("activity_progress", activityProgress);
                            json.put("valid_time", activityVaildTime);
                            json.put("activity_bonus_id", activityBonusId);
                            break;
                        }
                    }
                } else {
                    if(activities == null) {
                        activities = new JSONArray();
                    }
                }
                if(isNew) {
                    JSONObject json = new JSONObject();
                    json.put("activity_id", activityId);
                    json.put("activity_progress", activityProgress);
                    json.put("valid_time", activityVaildTime);
                    json.put("activity_bonus_id", activityBonusId);
                    activities.put(json);
                }
                // After each activity event the whole array is saved again.
                saveIfNotEmpty("_kafka_activity_key_", activities.toString());
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * If the current time reads 0, it returns without setting activityChecked, so the next call
     * tries again.
     */
    private static void removeExpiredActivities() {
        if (DNTimeUtils.getInstance().getDate().getTime() == 0) {
            return;
        }

        if (activityChecked) {
            return;
        }
        activityChecked = true;
        if (activities == null || activities.length() <= 0) {
            return;
        }
        for(int i = 0; i < activities.length(); i++) {
            try {
                JSONObject json = (JSONObject)activities.get(i);
                if (json.has("activity_id")) {
                    // valid_time is read as year/month/day and compared field by field. With the
                    // same year and month, day 5 against a valid day of 4 means expired, while the
                    // valid day itself is kept. A missing, empty or non-numeric value throws, and
                    // the catch keeps that entry.
                    String validtime = json.getString("valid_time");
                    String[] validParts = validtime.split("/");
                    boolean timeOut = false;
                    long now = DNTimeUtils.getInstance().getDate().getTime();
                    Date date = new Date(now);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    String formatTime = format.format(date);
                    String[] nowParts = formatTime.split("/");
                    if (Integer.parseInt(nowParts[0]) > Integer.parseInt(validParts[0])) {
                        timeOut = true;
                    } else if (Integer.parseInt(nowParts[0]) == Integer.parseInt(validParts[0]) && Integer.parseInt(nowParts[1]) > Integer.parseInt(validParts[1])) {
                        timeOut = true;
                    } else if (Integer.parseInt(nowParts[0]) == Integer.parseInt(validParts[0]) && Integer.parseInt(nowParts[1]) == Integer.parseInt(validParts[1])
                            && Integer.parseInt(nowParts[2]) > Integer.parseInt(validParts[2])) {
                        timeOut = true;
                    }
                    // JSONArray.remove needs API 19, so below it expired entries stay. i-- makes
                    // the loop check the element that moved into index i.
                    if (timeOut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        activities.remove(i);
                        i--;
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty or null values are not written, so the previously stored value survives.
     */
    private static void saveIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            MMKVUtils.putString(key, value);
        }
    }
}
