/*
 * Coordinates the SDK. init stores the context and starts the subsystems. The lifecycle methods
 * time the foreground session and trigger flushes. trackEvents filters each event, stamps it with
 * time fields, updates game state, saves it in DNSQLManager and flushes once the stored count
 * reaches DNConstant.max_num. init has to run first, because the context, the database and the
 * cached device fields are all set up there.
 */
package com.brilavan.tj.dnstatistics.business;

import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.tj.dnstatistics.SystemInformation;
import com.brilavan.tj.dnstatistics.constants.DNConstant;
import com.brilavan.tj.dnstatistics.db.DNSQLManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;
import com.brilavan.tj.dnstatistics.utils.DNTimeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DNLogicManager {
    private static DNLogicManager instance;

    /**
     * Set by init and read by the SystemInformation getters that need a Context.
     */
    public Context mContext;

    /**
     * 0 means no session is open; the first onCreate or onResume sets it and onPause clears it.
     */
    private long sessionStartTime = 0;

    private DNLogicManager() {
    }

    public static DNLogicManager getInstance() {
        if (instance == null) {
            instance = new DNLogicManager();
        }
        return instance;
    }

    /**
     * Example: a launch time stored 10 hours ago gives 36,000,000, which is below 86,400,000, so
     * "1"; at 30 hours it gives "0". An unset launch time of 0 compares against the full clock
     * value, so "0".
     */
    public String getUserType(){
        long nowTime = DNTimeUtils.getInstance().getDate().getTime();
        long saveTime = MMKVUtils.getLong("sdk_kafka_launch_time", 0);
        if(nowTime - saveTime < 86400000){
            return "1";
        }else {
            return "0";
        }
    }

    /**
     * checkTime runs first so that later timestamps use it; the database is opened before
     * startTimer, whose first queryAndSend comes 60 s later.
     */
    public void init(Context context){
        this.mContext = context;
        DNTimeUtils.getInstance().checkTime();
        DNSQLManager.getInstance().initDB(context);
        DNDataUtils.getInstance().locationInit();
        SystemInformation.getInstance().init();
        DNGameBusinessManager.getInstance().gameBusinessInit();
        DNDataReprotManager.getInstance().startTimer();
    }

    public void onResume(){
        // The guard stops a resume that follows onCreate from restarting the clock.
        if (sessionStartTime == 0) {
            sessionStartTime = DNTimeUtils.getInstance().getDate().getTime();
        }
    }

    public void onPause(){
        if (sessionStartTime > 0) {
            // Example: a start of 1,000,000 and a pause at 1,045,000 give 45,000 ms, sent as time
            // "45000". A zero or negative duration, as when the clock moved back, sends nothing.
            // The int cast wraps past 2,147,483,647 ms, about 24.8 days.
            int duration = (int)(DNTimeUtils.getInstance().getDate().getTime() - sessionStartTime);
            sessionStartTime = 0;
            if (duration > 0){
                DNGameBusinessManager.getInstance().sendDurationEvent(duration);
            }
        }

        LogUtil.i("tj-dnstatistics", " back to the background and report data.");
        // Stored events are flushed on every pause, even when no session was open.
        DNSQLManager.getInstance().queryAndSend();
    }

    public void onCreate(){
        if (sessionStartTime == 0) {
            sessionStartTime = DNTimeUtils.getInstance().getDate().getTime();
        }
        // Requested on each creation; DNEventBlackManager itself limits the network calls.
        DNEventBlackManager.getInstance().requestServerBlackConfig();
    }

    public void onDestroy(){
        // Stops only the periodic report; nothing here restarts it, while init does call
        // startTimer.
        DNDataReprotManager.getInstance().stopTimer();
    }


    public void saveLaunchTimeKey() {
        if(MMKVUtils.getLong("sdk_kafka_launch_time", 0) == 0) {
            MMKVUtils.putLong("sdk_kafka_launch_time", DNTimeUtils.getInstance().getDate().getTime());
        }
    }

    /**
     * The caller's map is changed in place: its event_name, event_time, data_status and
     * elapsed_real_time keys are overwritten, and an unmodifiable map throws.
     */
    public void trackEvents(String event_name, Map<String, Object> propertiesMap){
        if (TextUtils.isEmpty(event_name) || DNEventBlackManager.getInstance().isBlack(event_name)) {
            return;
        }
        if (propertiesMap == null) {
            propertiesMap = new HashMap<>();
        }

        propertiesMap.put("event_name", event_name);
        propertiesMap.put("event_time", DNTimeUtils.getInstance().getDate().getTime());
        // 1 when DNTimeUtils reports a calibrated clock, otherwise 0.
        propertiesMap.put("data_status", DNTimeUtils.getInstance().isCalibrated ? 1 : 0);
        propertiesMap.put("elapsed_real_time", DNTimeUtils.getInstance().getElapsedRealtime());

        // Game state is updated before the save, and the added time keys are already in the map at
        // this point.
        DNGameBusinessManager.getInstance().gameBusinessHandle(event_name, propertiesMap);

        DNSQLManager.getInstance().save(event_name, new JSONObject(propertiesMap).toString());
        int dataCount = DNSQLManager.getInstance().getEventCount();
        // Each event that leaves the count at or above the threshold starts another send.
        if(dataCount >= DNConstant.max_num){
            DNSQLManager.getInstance().queryAndSend();
        }
    }
}
