package com.mbridge.msdk;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). */
public class MBridgeConstans {
    public static boolean DEBUG = false;
}
