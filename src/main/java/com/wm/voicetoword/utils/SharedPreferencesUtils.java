package com.wm.voicetoword.utils;

import android.content.Context;

/**
 * The Context-taking form of Preferences, which stores each value by its type.
 */
public class SharedPreferencesUtils {

    public static void put(Context context, String key, Object value) {
        Preferences.getSharedPreference().putValue(key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return Preferences.getSharedPreference().getValue(key, defaultValue);
    }
}
