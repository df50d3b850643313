package com.umeng.commonsdk;

import android.content.Context;

import com.brilavan.core.kinetic.common.param.Utils;

/**
 * Stand-in for Umeng's SDK, which is not served here: only getUmengZID, a stable id derived from
 * the device in place of the id Umeng's service would give.
 */
public class UMConfigure {

    public static String getUmengZID(Context context) {
        return Utils.deviceDerivedId("umzid");
    }
}
