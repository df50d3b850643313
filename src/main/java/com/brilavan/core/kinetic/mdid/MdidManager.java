package com.brilavan.core.kinetic.mdid;

import com.brilavan.core.kinetic.common.param.Utils;

/**
 * Device ids that a vendor's id service would give; here derived from the device itself.
 */
public class MdidManager {
    private static final MdidManager instance = new MdidManager();

    public static MdidManager getInstance() {
        return instance;
    }

    public String getOther() {
        return Utils.deviceDerivedId("other");
    }
}
