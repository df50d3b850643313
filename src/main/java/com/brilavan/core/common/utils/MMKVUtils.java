package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.ad.common.SDKManager;

/**
 * The library's persistent key-value store. MMKV is native and cannot load everywhere, so the
 * same static calls are kept on SharedPreferences of the application SDKManager holds.
 */
public class MMKVUtils {
    private static final String NAME = "mmkv_default";

    private static SharedPreferences prefs() {
        return SDKManager.getInstance().getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
