package com.wm.voicetoword.wordtovoice.util;

import android.content.Context;
import android.text.TextUtils;

import com.wm.voicetoword.R;

/**
 * The speech cloud credentials, read from the settings (string resources) tts_app_id,
 * tts_app_key, tts_secret_key and tts_sn. The serial number is null when its setting is empty.
 */
public class Auth {
    private static Auth instance;

    private final String appId;
    private final String appKey;
    private final String secretKey;
    private final String sn;

    private Auth(Context context) {
        appId = context.getString(R.string.tts_app_id);
        appKey = context.getString(R.string.tts_app_key);
        secretKey = context.getString(R.string.tts_secret_key);
        String value = context.getString(R.string.tts_sn);
        sn = TextUtils.isEmpty(value) ? null : value;
    }

    public static synchronized Auth getInstance(Context context) {
        if (instance == null) {
            instance = new Auth(context.getApplicationContext());
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSn() {
        return sn;
    }
}
