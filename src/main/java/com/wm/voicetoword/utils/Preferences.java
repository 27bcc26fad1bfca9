/*
 * Wraps the app's default SharedPreferences in one lazily created instance. Each read or write
 * picks the storage type from the runtime type of the value or default, and any other object is
 * stored as a Gson JSON string. When nothing is stored locally, getValue asks ConfigManager for a
 * configured value and falls back to the default. It then writes whichever was used back into the
 * preferences, so the next read finds it locally. All writes share one Editor made in the
 * constructor, and they reach storage only when synchronize() runs, either directly or through a
 * call passing synchronize=true.
 */
package com.wm.voicetoword.utils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.wm.common.CommonConfig;

import java.util.Set;

public class Preferences {

    private static final String TAG = Preferences.class.getCanonicalName();

    /**
     * The first getSharedPreference call creates this instance, and every later call returns the
     * same object.
     */
    private static Preferences sharedPreference = null;

    /**
     * Supplies configured values by key when a key has no local value.
     */
    private final ConfigManager configManager = new ConfigManager();

    private int TIME = 5 * 1000;
    /**
     * new Handler() binds to the current thread's Looper, so the first getSharedPreference call
     * must come from a thread that has one.
     */
    private Handler delayHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    private final SharedPreferences internalPreferences;
    /**
     * Every put, remove and clear stages changes in this one editor until a commit flushes them.
     */
    private final SharedPreferences.Editor editor;


    private Preferences() {
        // CommonConfig must already hold a Context before the first call, because the preferences
        // file is opened from it here.
        internalPreferences = PreferenceManager.getDefaultSharedPreferences(CommonConfig.getInstance().getContext());
        editor = internalPreferences.edit();
    }

    public static Preferences getSharedPreference() {
        if (sharedPreference == null)
            sharedPreference = new Preferences();
        return sharedPreference;
    }

    public Object getValue(String key) {
        // A null default makes the read return whatever type is stored under the key.
        return getValue(key, null);
    }

    public Object getValue(String key, Object defaultValue) {
        return getValue(key, defaultValue, true);
    }

    /**
     * The default's runtime type selects the typed getter. For example, a default of 5 calls
     * getInt, which throws ClassCastException if the key was stored as a different type.
     */
    public Object getValue(String key, Object defaultValue, boolean synchronize) {
        if (key != null && internalPreferences != null) {
            Object value;
            if (defaultValue instanceof String) {
                value = internalPreferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Set) {
                value = internalPreferences.getStringSet(key, (Set<String>) defaultValue);
            } else if (defaultValue instanceof Integer) {
                value = internalPreferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                value = internalPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                value = internalPreferences.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = internalPreferences.getLong(key, (Long) defaultValue);
            } else if (defaultValue == null) {
                /* 没有默认值时按存储的类型读取本地的值 */
                value = internalPreferences.getAll().get(key);
            } else {
                // Any other default type is read as a JSON string and parsed into the default's
                // class. A missing key gives null here, because Gson returns null for a null input
                // string.
                value = new Gson().fromJson(internalPreferences.getString(key, null),
                        defaultValue.getClass());
            }

            Log.d(TAG, "value = " + value);
        /* 本地的值为null，返回本地配置的值*/
            if (value == null) {
                value = configManager.configValueForKey(key);
            /*
            由于value可能为null，所以getValue返回值可能返回null
			 */
                if (value == null) {
            /* 本地没有该key对应的值，并且没有配置，则设置本地值为defaultValue  */
                    if (defaultValue != null) {
                        // Writing the default means later reads find it locally. A null default
                        // stores nothing, so this call returns null.
                        putValue(key, defaultValue, synchronize);
                    }
                    return defaultValue;
                } else {
            /* 本地没有该key对应的值，并且有配置，则设置本地值为配置的值 */
                    putValue(key, value, synchronize);
                }
            }
        /* 本地有该key对应的值，则返回本地的值 */
            return value;
        }
        /*
        key为null或者internalPreferences为null，则返回默认值
		 */
        return defaultValue;
    }

    public void putValue(String key, Object value) {
        putValue(key, value, true);
    }

    /**
     * A null key or a null value writes nothing and removes nothing. The value's runtime type
     * picks the editor method, mirroring getValue.
     */
    public void putValue(String key, Object value, boolean synchronize) {
        if (key != null && internalPreferences != null) {
            if (value != null) {
                if (value instanceof String) {
                    internalPreferences.getString(key, null);
                    editor.putString(key, (String) value);
                } else if (value instanceof Set) {
                    internalPreferences.getStringSet(key, null);
                    editor.putStringSet(key, (Set<String>) value);
                } else if (value instanceof Integer) {
                    internalPreferences.getInt(key, 0);
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    internalPreferences.getBoolean(key, false);
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    internalPreferences.getFloat(key, 0);
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    internalPreferences.getLong(key, 0);
                    editor.putLong(key, (Long) value);
                } else {
                    // Objects outside the primitive set are saved as JSON from gson.toJson. The
                    // old value is read and parsed here only for the log lines.
                    Gson gson = new Gson();
                    String jsonFromValue = gson.toJson(value);
                    String jsonValueOld = internalPreferences.getString(key, null);
                    Object jsonObject = gson.fromJson(jsonValueOld, value.getClass());

                    Log.d(TAG, "oldValueString = " + jsonValueOld);
                    Log.d(TAG, "oldValue = " + jsonObject);
                    Log.d(TAG, "value = " + value);
                    Log.d(TAG, "jsonFromValue = " + jsonFromValue);
                    editor.putString(key, jsonFromValue);
                }

                // With synchronize=false the change stays pending in the shared editor until some
                // later commit.
                if (synchronize) {
                    synchronize();
                }

            }
        }
    }


    public void remove(String key) {
        remove(key, true);
    }

    public void remove(String key, boolean synchronize) {
        // A null key is ignored, and removal follows the same commit rule as putValue.
        if (key == null) {
            return;
        }
        this.editor.remove(key);
        if (synchronize) {
            synchronize();
        }
    }

    public void synchronize() {
        // commit() writes all pending edits from the shared editor synchronously, on the calling
        // thread.
        this.editor.commit();
    }

    public void clean() {
        // Empties every key. Per SharedPreferences.Editor semantics, the clear runs first on
        // commit, so puts still pending in this editor survive it.
        this.editor.clear();
        synchronize();
    }

    public void dump() {
        // Logs the full current key/value map.
        Log.d(Preferences.class.getName(), this.internalPreferences.getAll().toString());
    }
}
