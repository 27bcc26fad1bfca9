/*
 * Static helpers over one SharedPreferences file, reached through CommonConfig's context, so
 * CommonConfig must be initialized before any call.
 */
package com.wm.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wm.common.CommonConfig;

/**
 * The common module's preferences, all in the one file "wm_common".
 */
public final class SPUtil {
    private SPUtil() {
    }

    private static SharedPreferences sp() {
        // The platform caches instances per file name, so looking the file up on every call is
        // cheap.
        return CommonConfig.getInstance().getContext().getSharedPreferences("wm_common", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        sp().edit().putString(key, value).apply();
    }

    /** Returns "" when the key is absent. */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return sp().getFloat(key, defValue);
    }
}
