package com.mbridge.msdk.out;

/** Stand-in for the Mintegral SDK, an ad service not served here (see StandInAds). The ids of the unit a callback is about. */
public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        return "MBridgeIds{" + unitId + "}";
    }
}
