package com.brilavan.core.kinetic.autotest;

import java.util.HashMap;
import java.util.Map;

/**
 * The params of the last ad opened, kept for automated test runs of the host app.
 */
public class AutoTestParam {
    private static Map<String, String> openADParams = new HashMap<>();

    public static void setOpenADParams(Map<String, String> params) {
        openADParams = new HashMap<>(params);
    }
}
