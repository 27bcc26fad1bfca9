package com.wm.common.analysis;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the analytics services the maker's module fronts (Firebase, Huawei, DataRangers,
 * Baidu statistics, TalkingData): no service is linked, so every event is only logged.
 */
public final class AnalysisManager {
    private static final String TAG = "AnalysisManager";
    private static final AnalysisManager INSTANCE = new AnalysisManager();

    private AnalysisManager() {
    }

    public static AnalysisManager getInstance() {
        return INSTANCE;
    }

    /** Called once the user has agreed to the privacy policy. */
    public void init() {
        Log.i(TAG, "init");
    }

    public void logFirebaseEvent(String eventId, Bundle bundle) {
        Log.i(TAG, "firebase " + eventId + " " + bundle);
    }

    public void onHuaweiEvent(String eventId, Bundle bundle) {
        Log.i(TAG, "huawei " + eventId + " " + bundle);
    }

    public void onDatarangersAnalysisEvent(String eventId, JSONObject params) {
        Log.i(TAG, "datarangers " + eventId + " " + params);
    }

    public void onBaiduAnalysisEvent(Context context, String eventId, String label) {
        Log.i(TAG, "baidu " + eventId + " " + label);
    }

    public void onTalkingdataAnalysisEvent(String eventId, String label) {
        Log.i(TAG, "talkingdata " + eventId + " " + label);
    }
}
