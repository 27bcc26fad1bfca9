/*
 * Sends one analytics event to five back ends through the AnalysisManager singleton: Firebase,
 * Huawei, Datarangers, Baidu and TalkingData. Before sending, the event ID and key are cut to at
 * most 30 characters. The Bundle goes to Firebase and Huawei, the JSONObject to Datarangers, and
 * the key only to Baidu and TalkingData. Both methods run the same steps.
 */
package com.wm.voicetoword.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wm.common.analysis.AnalysisManager;

import org.json.JSONObject;

/**
 * 各种埋点数据的统一整理
 */

public class MtaUtils {

    // mta
    public static void toTrackData(Context context, String eventID, String eventKey, Bundle bundle, JSONObject jsonObject) {
        // Null or empty IDs pass through untouched; a 35-character ID keeps its first 30
        // characters.
        if (!TextUtils.isEmpty(eventID)) {
            if (eventID.length() >= 30) {
                eventID = eventID.substring(0, 30);
            }
        }

        // The key gets the same 30-character cut; it only reaches the Baidu and TalkingData calls.
        if (!TextUtils.isEmpty(eventKey)) {
            if (eventKey.length() >= 30) {
                eventKey = eventKey.substring(0, 30);
            }
        }
        //firebase
        AnalysisManager.getInstance().logFirebaseEvent(eventID, bundle);
        //华为分析
        AnalysisManager.getInstance().onHuaweiEvent(eventID, bundle);
        //火山
        AnalysisManager.getInstance().onDatarangersAnalysisEvent(eventID, jsonObject);
        //百度的统计
        AnalysisManager.getInstance().onBaiduAnalysisEvent(context, eventID, eventKey);
        //talking data
        AnalysisManager.getInstance().onTalkingdataAnalysisEvent(eventID, eventKey);
    }

    // 无控制版本
    public static void toNoCTTrackData(Context context, String eventID, String eventKey, Bundle bundle, JSONObject jsonObject) {
        // Same trimming and the same five calls as toTrackData.
        if (!TextUtils.isEmpty(eventID)) {
            if (eventID.length() >= 30) {
                eventID = eventID.substring(0, 30);
            }
        }

        if (!TextUtils.isEmpty(eventKey)) {
            if (eventKey.length() >= 30) {
                eventKey = eventKey.substring(0, 30);
            }
        }
        //firebase
        AnalysisManager.getInstance().logFirebaseEvent(eventID, bundle);
        //华为分析
        AnalysisManager.getInstance().onHuaweiEvent(eventID, bundle);
        //火山
        AnalysisManager.getInstance().onDatarangersAnalysisEvent(eventID, jsonObject);
        //百度的统计
        AnalysisManager.getInstance().onBaiduAnalysisEvent(context, eventID, eventKey);
        //talking data
        AnalysisManager.getInstance().onTalkingdataAnalysisEvent(eventID, eventKey);
    }
}
