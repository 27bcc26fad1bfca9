/*
 * Starts a speech transcription task and later fetches its result, both through the remote task
 * service and an access token kept in shared preferences. voiceTransliterationCreate posts the
 * speech URL and format through NetUtil, shows a loading dialog, and hands the returned task id to
 * its callback. voiceTransliterationQuery posts that id through AuthHttpUtil and passes the raw
 * reply on. Each call stops early with an error when no token is stored, and network failures show
 * a toast before the caller's callback hears of them.
 */
package com.wm.voicetoword.voicetoword;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.wm.common.util.LoadingUtil;
import com.wm.common.util.LogUtil;
import com.wm.common.util.NetUtil;
import com.wm.common.util.ToastUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建转写语音任务
 */
public class AuthManager {
    private static final String TAG = "SBI-->";

    private AuthManager() {

    }

    private static class AuthManagerHolder {
        private static final AuthManager INSTANCE = new AuthManager();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    public static AuthManager getInstance() {
        return AuthManagerHolder.INSTANCE;
    }

    public void voiceTransliterationCreate(final Activity activity, String speechUrl, String format, final NetUtil.Callback callback) {
        Log.e("URL参数", speechUrl);

        // The token is read again on each call, so a token stored later is picked up without
        // restarting.
        final String accessToken =(String)Preferences.getSharedPreference().getValue("taccess_token","");

        Log.e(TAG, "voiceTransliterationCreate: token present=" + !TextUtils.isEmpty(accessToken));
        // Without a stored token the method returns at once: no loading dialog appears and the
        // callback hears an error.
        if (accessToken == null||TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                // Reported directly on the calling thread, before this method returns.
                callback.onError(AuthApi.CREAREVOICE);
            }
            return;
        }
        // The token goes in the query string, and the body holds only the task settings.
        final String requestUrl = AuthApi.CREAREVOICE + "?access_token=" + accessToken;
        Map<String, Object> params = new HashMap<>();
        Log.e(TAG, "voiceTransliterationCreate: " + speechUrl + "--->" + format);
        params.put("speech_url", speechUrl);
        params.put("format", format);
        // pid and rate are fixed values sent with every task. Only the URL and format come from
        // the caller.
        params.put("pid", 80001);
        params.put("rate", 16000);
        NetUtil.post(requestUrl, null, params, new NetUtil.Callback() {
            @Override
            public void onStart() {
                LoadingUtil.showLoading(activity,"正在转换，请稍后");

            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "onSuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if task_id is absent, as in an error answer. In that case,
                    // or with an empty id, the answer is handled as an error.
                    String task_id = jsonObject.getString("task_id");
                    Log.e("SBI-->", "onSuccess: " + task_id);
                    if (task_id != null && !TextUtils.isEmpty(task_id)) {
                        if (callback != null) {
                            callback.onSuccess(task_id);
                        }
                    } else {
                        // This calls the anonymous callback's own onError, so an empty id, like a
                        // parse failure below, dismisses the dialog, shows the toast and reports
                        // the create URL.
                        onError(AuthApi.CREAREVOICE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(AuthApi.CREAREVOICE);

                }

            }

            @Override
            public void onError(String errUrl) {
                // The loading dialog from onStart is dismissed here. After a task id it stays open
                // for the query.
                LoadingUtil.dismissLoading();
                Log.e(TAG, "voiceTransliterationCreate: "+errUrl );
                ToastUtil.show(activity.getString(R.string.wm_network_error));
                if (callback != null) {
                    callback.onError(errUrl);
                }
            }
        });
    }

    /**
     * query接口，获取任务状态和结果。
     * 每次先调用create接口，再调用query接口。
     */
    public void voiceTransliterationQuery(final Activity activity, String taskId, final AuthHttpUtil.Callback callback) {
        final String accessToken = (String) Preferences.getSharedPreference().getValue("taccess_token", "");
        Log.e(TAG, "voiceTransliterationCreate: token present=" + !TextUtils.isEmpty(accessToken));
        if (accessToken == null || TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                // As in create, a missing token is reported at once on the calling thread.
                callback.onError();
            }
            return;
        }
        final String requestUrl = AuthApi.QUERYVOICE + "?access_token=" + accessToken;
        // AuthHttpUtil sends this one-element list as a task_ids array, e.g. {"task_ids":["id"]}.
        List<String> params = new ArrayList<>();
        params.add(taskId);
        AuthHttpUtil.post(requestUrl, null, params, new AuthHttpUtil.Callback() {
            // Nothing is shown here, unlike the create call.
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // The reply is passed on unparsed, so the caller reads the task status and result
                // from the JSON itself.
                LogUtil.e(TAG, result);
                if (callback != null)
                    callback.onSuccess(result);

            }

            @Override
            public void onError() {
                // Failures show a toast and are passed on to the caller.
                ToastUtil.show(activity.getString(R.string.wm_network_error));
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
