/*
 * Holds the device and app attributes that go into every upload. init copies the fixed values into
 * public fields once, while the getters read their values again on each call from Utils,
 * MdidManager, MmChnlManager and DNDataUtils. DNFieldManager reads both kinds when it builds the
 * upload envelope.
 */
package com.brilavan.tj.dnstatistics;

import android.os.Build;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.mdid.MdidManager;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;
import com.brilavan.tj.dnstatistics.utils.DNDataUtils;

import java.util.Locale;

public class SystemInformation {
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static SystemInformation instance;

    /**
     * init does not set idfa, so it keeps its empty default.
     */
    public String idfa = "";

    public String uuid = "";

    /**
     * Computed once in init, so it does not change while the process runs, even if the process
     * runs past the one-day window.
     */
    public String isNewUser = "";

    public String appid = "";

    public String channel = "";

    public String sub_channel = "";

    public String pid = "";

    public String ver = "";

    public String os = "Android";

    public String os_version = "";

    public String brand = "";

    public String model = "";

    public String country = "";

    public String is_wifi = "0";

    public String pkn_name = "";

    /**
     * init does not touch this, so it stays 0 unless it is assigned directly.
     */
    public int retrytimes = 0;

    private SystemInformation() {
    }

    public static SystemInformation getInstance() {
        if (instance == null) {
            instance = new SystemInformation();
        }
        return instance;
    }

    public String getOaid() {
        return Utils.get_oaid();
    }

    public String getLsn() {
        return Utils.get_c_lsn();
    }

    public String getLsnNew() {
        return Utils.get_dnid();
    }

    public String getLsnModel() {
        return MdidManager.getInstance().getOther();
    }

    /**
     * Uses DNLogicManager.mContext, so this is only valid after DNLogicManager.init has set the
     * context.
     */
    public String getGaid() {
        return Utils.getAdvertisingId(DNLogicManager.getInstance().mContext);
    }

    public String getAndroidId() {
        return Utils.get_androidid();
    }

    public String getImei() {
        return Utils.get_imei();
    }

    public String getUserTag() {
        return MmChnlManager.getValueForKey("sid");
    }

    public String getCity() {
        return DNDataUtils.getInstance().city;
    }

    public String getIP() {
        return DNDataUtils.getInstance().ip;
    }

    public String getBuyId() {
        return Utils.getNormalBuyID();
    }

    public String getBuyAct() {
        return Utils.getNormalBuyAct();
    }

    /**
     * Also depends on DNLogicManager.mContext being set.
     */
    public String getUMID() {
        return DNDataUtils.getInstance().getUMid(DNLogicManager.getInstance().mContext);
    }

    public String getWifissid() {
        return Utils.getWifiSSID();
    }

    public String getCarrier() {
        // Turns the numeric operator type into its decimal string form.
        return String.valueOf(Utils.getMoblieOperatorType());
    }

    public String getMac() {
        return Utils.get_mac();
    }

    public void init() {
        this.uuid = Utils.get_uuid();
        this.isNewUser = DNLogicManager.getInstance().getUserType();
        this.appid = Utils.get_appid();
        this.channel = Utils.getChannel();
        this.sub_channel = Utils.getSubChannel();
        this.pid = Utils.get_prjid();
        this.ver = Utils.get_app_ver();
        this.os_version = Build.VERSION.RELEASE;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.country = Locale.getDefault().getCountry();
        this.pkn_name = Utils.get_package_name();
        // Only a net state of 2 gives "1"; any other value gives "0".
        this.is_wifi = Utils.get_net_state() == 2? "1":"0";
    }
}
