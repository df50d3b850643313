package com.norneVio.ADAgents;

import com.brilavan.ad.common.SDKManager;

import java.util.ArrayList;

public class AdSdkBootstrap {
    /**
     * A static flag, so initialisation runs once per process.
     */
    private static boolean needsInit = true;

    static {
        new ArrayList<>();
    }

    public static void init(String p_lowercase_id, String p_lowercase_id1) {
        // Initialise only on the first call
        if (needsInit) {
            // The second argument is passed before the first.
            AdSdk.getInstance().init(SDKManager.getInstance().getApplication(), p_lowercase_id1, p_lowercase_id, true);
            needsInit = false;
        }
    }
}
