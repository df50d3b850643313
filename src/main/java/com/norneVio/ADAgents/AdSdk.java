package com.norneVio.ADAgents;

import android.app.Application;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.out.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.brilavan.core.common.utils.LogUtil;
import com.norneVio.adapter.MobivistaAdapter;

/**
 * Initialises the Mintegral SDK for one app.
 */
public class AdSdk {
    private static final AdSdk instance = new AdSdk();

    public static AdSdk getInstance() {
        return instance;
    }

    /**
     * The key comes before the id; the SDK gets the configuration map for that id and key.
     */
    public void init(Application application, String appKey, String appId, boolean debug) {
        LogUtil.i(MobivistaAdapter.TAG, "AdSdk init appId=" + appId);
        MBridgeConstans.DEBUG = debug;
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.init(sdk.getMBConfigurationMap(appId, appKey), application);
    }
}
