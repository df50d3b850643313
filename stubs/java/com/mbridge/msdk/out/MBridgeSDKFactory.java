package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). */
public class MBridgeSDKFactory {
    private static final MBridgeSDK sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sdk;
    }
}
