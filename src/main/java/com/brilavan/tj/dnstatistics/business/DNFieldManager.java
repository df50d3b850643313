/*
 * Builds the common JSON envelope for an upload from SystemInformation. It mixes values that init
 * cached in public fields with values the getters read again on each call. The envelope ends with
 * an empty "events" array.
 */
package com.brilavan.tj.dnstatistics.business;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.SystemInformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNFieldManager {
    private static DNFieldManager instance;

    private DNFieldManager() {
    }

    public static DNFieldManager getInstance(){
        if(instance == null){
            instance = new DNFieldManager();
        }
        return instance;
    }

    /**
     * Returns a new object on each call. If a getter throws, filling stops at that key and the
     * partial object is still returned. Under org.json, putting a null value removes the key, so a
     * getter that returns null leaves its key out.
     */
    public JSONObject getSDKField(){
        JSONObject data = new JSONObject();
        try {
            data.put("lsn", SystemInformation.getInstance().getLsn());
            data.put("lsn_new", SystemInformation.getInstance().getLsnNew());
            data.put("lsn_model", SystemInformation.getInstance().getLsnModel());
            data.put("buy_id", SystemInformation.getInstance().getBuyId());
            data.put("buy_act", SystemInformation.getInstance().getBuyAct());
            // is_wifi, idfa, uuid, isNewUser and the other plain fields are the values cached by
            // SystemInformation.init, not fresh lookups.
            data.put("is_wifi", SystemInformation.getInstance().is_wifi);
            data.put("imei", SystemInformation.getInstance().getImei());
            data.put("idfa", SystemInformation.getInstance().idfa);
            data.put("oaid", SystemInformation.getInstance().getOaid());
            data.put("uuid", SystemInformation.getInstance().uuid);
            data.put("gaid", SystemInformation.getInstance().getGaid());
            data.put("umid", SystemInformation.getInstance().getUMID());
            data.put("android_id", SystemInformation.getInstance().getAndroidId());
            data.put("userTag", SystemInformation.getInstance().getUserTag());
            data.put("isNewUser", SystemInformation.getInstance().isNewUser);
            data.put("appid", SystemInformation.getInstance().appid);
            data.put("channel", SystemInformation.getInstance().channel);
            data.put("sub_channel", SystemInformation.getInstance().sub_channel);
            data.put("pid", SystemInformation.getInstance().pid);
            data.put("ver", SystemInformation.getInstance().ver);
            data.put("os", SystemInformation.getInstance().os);
            data.put("os_version", SystemInformation.getInstance().os_version);
            data.put("brand", SystemInformation.getInstance().brand);
            data.put("model", SystemInformation.getInstance().model);
            data.put("city", SystemInformation.getInstance().getCity());
            data.put("country", SystemInformation.getInstance().country);
            data.put("wifissid", SystemInformation.getInstance().getWifissid());
            data.put("carrier", SystemInformation.getInstance().getCarrier());
            data.put("ip", SystemInformation.getInstance().getIP());
            data.put("mac", SystemInformation.getInstance().getMac());
            data.put("pn", SystemInformation.getInstance().pkn_name);
            // Written as a JSON number, unlike the string fields.
            data.put("retrytimes", SystemInformation.getInstance().retrytimes);
            data.put("pid", SystemInformation.getInstance().pid);
            // The events array starts empty and no event is added to it here.
            JSONArray array = new JSONArray();
            data.put("events", array);
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("tj-dnstatistics" , "getField "+e.getMessage());
        }
        return data;
    }
}
