/*
 * String keys, server endpoints and limits shared by the statistics module. They cover the MMKV
 * key that caches the Umeng ZID, the default upload endpoint, and the JSON field names of stored
 * events and of the upload payload. Two of the names also serve as column names of the local event
 * table.
 */
package com.brilavan.tj.dnstatistics.constants;

public class DNConstant {

    public static final String TAG = "tj-dnstatistics";
    /**
     * MMKV key under which getUMid caches the ZID, so the Umeng call runs only while the cached
     * value is empty.
     */
    public static final String _DN_STATISTICS_UMZID = "_DN_STATISTICS_UMZID";

    public static final String TOKEN_COIN_KEY = "_kafka_token_coin_";
    public static final String TOKEN_DIAMOND_KEY = "_kafka_token_diamond_";
    public static final String TOKEN_POWER_KEY = "_kafka_token_power_";
    public static final String ACTIVITY_KEY = "_kafka_activity_key_";
    public static final String LAUNCH_TIME_KEY = "sdk_kafka_launch_time";
    public static final String SDK_KAFKA_BLACK = "sdk_kafka_black";
    public static final String SDK_KAFKA_BLACK_TIME = "sdk_kafka_black_time";
    public static final String LEVEL_ID_KEY = "_kafka_level_id_";

    /**
     * Default upload endpoint; getUrl returns it only when the system property dn.report_url is
     * not set.
     */
    public static final String EVENT_REPORT_URL = "https://d.stats.example/v3/postSdkData";
    public static final String EVENT_BlACK_URL = "https://cfg.stats.example/getBlackSdkEvent?value=";

    public static final int gap = 60;
    /**
     * 一次最多取出30条
     */
    public static final int max_num = 30;

    // 埋点数据
    public static final String ID = "id";
    public static final String EVENT_NAME = "event_name";
    public static final String USERTAG = "userTag";
    public static final String NAMES = "names";
    /**
     * Also the name of the table column holding each event's JSON, which queryAndSend reads
     * through getColumnIndex together with ID, so renaming either breaks that lookup.
     */
    public static final String EVENT_VALUES = "event_values";

    // 通用参数
    public static final String UUID = "uuid";
    public static final String SID = "sid";
    public static final String PID = "pid";
    public static final String APPID = "appid";
    public static final String ISNEWUSER = "isNewUser";
    public static final String OS_VERSION = "os_version";
    public static final String MODEL = "model";
    public static final String PN = "pn";
    public static final String BRAND = "brand";
    public static final String OS = "os";
    public static final String VER = "ver";
    public static final String IMEI = "imei";
    public static final String ANDROID_ID = "android_id";
    /**
     * Internal field used together with DATA_STATUS: checkData uses it to rebuild event_time from
     * the calibrated clock and then strips both before upload.
     */
    public static final String ELAPSED_REAL_TIME = "elapsed_real_time";
    public static final String EVENT_TIME = "event_time";
    public static final String DATA_STATUS = "data_status";
    /**
     * Set on each upload payload to the calibrated time of sending, while EVENTSIZE carries the
     * row count of that batch, at most max_num (30).
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String LSN = "lsn";
    public static final String LSN_MODEL = "lsn_model";
    public static final String LSN_NEW = "lsn_new";
    public static final String RETRYTIMES = "retrytimes";
    public static final String CHA_ID = "cha_id";
    public static final String COUNTRY = "country";
    public static final String EVENTSIZE = "eventsize";
    public static final String SUB_CHANNEL = "sub_channel";
    public static final String CHANNEL = "channel";
    public static final String IP = "ip";
    public static final String CARRIER = "carrier";
    public static final String IS_WIFI = "is_wifi";
    public static final String GAID = "gaid";
    public static final String WIFISSID = "wifissid";
    public static final String STATUS = "status";
    public static final String BUY_ID = "buy_id";
    public static final String BUY_ACT = "buy_act";
    /**
     * Key of the array inside the SDK field object that queryAndSend fills; if getSDKField's
     * object lacks it, the batch is abandoned in the catch block.
     */
    public static final String EVENTS = "events";
    public static final String IDFA = "idfa";
    public static final String CITY = "city";
    public static final String UMID = "umid";
    public static final String MAC = "mac";
    public static final String OAID= "oaid";


}
