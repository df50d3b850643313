/*
 * Gathers device, network and app values, each read again on every call from the application that
 * SDKManager holds. App values come from MmChnlManager's manifest meta-data lookups. Ids fixed per
 * device are hashed from the Android id through deviceDerivedId. get_uuid is the only method that
 * stores a random value, in MMKVUtils. Several readers turn system errors into an empty string.
 */
package com.brilavan.core.kinetic.common.param;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.jni.MmChnlManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device values from Android and app values from the app's channel configuration. Ids that only
 * an outside service would give (OAID, advertising id) are derived from the device's Android id.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class Utils {

    private static Context context() {
        return SDKManager.getInstance().getApplication();
    }

    /**
     * A stable id for the given name on this device.
     */
    public static String deviceDerivedId(String name) {
        // A name-based (version 3, MD5) UUID of the name, a colon and the Android id. The same
        // name on the same device always gives the same id, and different names give different
        // ids. An empty Android id still gives a fixed value for each name.
        return UUID.nameUUIDFromBytes((name + ":" + get_androidid()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String get_appid() {
        // Each channel getter reads one manifest meta-data key, and an absent key gives "".
        return MmChnlManager.getValueForKey("appid");
    }

    public static String get_prjid() {
        return MmChnlManager.getValueForKey("pid");
    }

    public static String getChannel() {
        return MmChnlManager.getValueForKey("channel");
    }

    public static String getSubChannel() {
        return MmChnlManager.getValueForKey("sub_channel");
    }

    public static String getNormalBuyID() {
        return MmChnlManager.getValueForKey("buy_id");
    }

    public static String getNormalBuyAct() {
        return MmChnlManager.getValueForKey("buy_act");
    }

    public static String get_androidid() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id becomes "", so deviceDerivedId never hashes the text "null".
        return id == null ? "" : id;
    }

    public static String get_oaid() {
        // The derived ids differ only in their name (oaid, gaid, lsn, dnid, and other in
        // MdidManager), so each is stable on one device and distinct from the rest.
        return deviceDerivedId("oaid");
    }

    public static String getAdvertisingId(Context context) {
        return deviceDerivedId("gaid");
    }

    public static String get_c_lsn() {
        return deviceDerivedId("lsn");
    }

    public static String get_dnid() {
        return deviceDerivedId("dnid");
    }

    /**
     * A random id made on first use and kept in the store.
     */
    public static String get_uuid() {
        // An empty stored value means first use: a random UUID is created and saved under the same
        // key, and later calls read it back.
        String uuid = MMKVUtils.getString("_kinetic_uuid_", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            MMKVUtils.putString("_kinetic_uuid_", uuid);
        }
        return uuid;
    }

    /**
     * "" where the system does not give the IMEI to apps.
     */
    public static String get_imei() {
        try {
            // getImei throws SecurityException when the app lacks permission to read it. Any
            // exception, or a null answer, gives "".
            String imei = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String get_mac() {
        try {
            // Any exception while reaching the Wi-Fi service or its connection info gives "".
            return ((WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiSSID() {
        try {
            // The SSID is returned as the system formats it, which can include surrounding quotes;
            // any exception gives "".
            return ((WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 any other or no SIM.
     */
    public static int getMoblieOperatorType() {
        // getSimOperator gives the MCC followed by the MNC, and 460 is China's country code. With
        // no SIM the operator is empty and falls to the default 0; for example, 46001 maps to 2.
        String operator = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (operator == null) {
            return 0;
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    public static String get_package_name() {
        return context().getPackageName();
    }

    public static String get_app_ver() {
        try {
            // Reads versionName from this app's own package info; a failed lookup gives "".
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 0 no network, 1 mobile, 2 Wi-Fi, 3 any other.
     */
    public static int get_net_state() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that is present but not
        // connected all give 0.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        // Any other connected type, such as Ethernet, gives 3.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 3;
    }
}
