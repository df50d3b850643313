package com.norneVio.ADAgents;

import com.brilavan.ad.common.SDKManager;

public class AdSdkBootstrap {
    /**
     * A static flag, so initialisation runs once per process.
     */
    private static boolean needsInit = true;

    public static void init(String appId, String appKey) {
        // Initialise only on the first call
        if (needsInit) {
            // AdSdk takes the key before the id.
            AdSdk.getInstance().init(SDKManager.getInstance().getApplication(), appKey, appId, true);
            needsInit = false;
        }
    }
}
