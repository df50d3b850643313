package com.brilavan.core.kinetic.jni;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brilavan.ad.common.SDKManager;

/**
 * The app's channel configuration: the meta-data the host app ships in its manifest (appid, pid,
 * channel, sub_channel, sid, buy_id, buy_act). A key the app does not set reads as "".
 */
public class MmChnlManager {

    public static String getValueForKey(String key) {
        try {
            Application app = SDKManager.getInstance().getApplication();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
