package com.wm.voicetoword.utils;

/**
 * Bundled defaults that Preferences falls back to for a key it has not stored. The app bundles
 * none, so every key falls through to the caller's default.
 */
public class ConfigManager {

    public Object configValueForKey(String key) {
        return null;
    }
}
