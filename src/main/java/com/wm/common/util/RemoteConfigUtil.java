/*
 * Fetches the app config from the remote server in the main process and decides whether JsonUtil
 * parses the stored response or the bundled "defaultConfig.json" asset. A response with code 200
 * is saved to SharedPreferences under REMOTE_CONFIG and parsed at once. Success and error paths
 * both then start the ad SDK and send the ad-logic broadcast, so listeners get the signal after
 * each request completes. Config parsing happens before both, so parsed values are already in
 * CommonConfig when they run.
 */
package com.wm.common.util;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wm.common.CommonConfig;
import com.wm.common.ad.AdManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RemoteConfigUtil {

    public static final String TAG = RemoteConfigUtil.class.getSimpleName();

    public static final String REMOTE_CONFIG = "remoteConfig";

    /**
     * Sends no request outside the main process. The token passed is MD5Util.md5Encrypt of the
     * request id wrapped with fixed prefix and suffix characters.
     */
    public static void getRemoteConfig() {
        if (!AppInfoUtil.isMainProcess()) {
            return;
        }


        String requestId = UUID.randomUUID().toString();
        String requestToken = MD5Util.md5Encrypt("k" + requestId + "5");

        Map<String, String> commonParams = new HashMap<>(4);
        commonParams.put("request_id", requestId);
        commonParams.put("request_token", requestToken);
        commonParams.put("oaid", CommonConfig.getInstance().getOaid());
        commonParams.put("phone_type", Build.MODEL);

        Map<String, String> bodyParams = new HashMap<>(2);
        bodyParams.put("marketFlag", CommonConfig.getInstance().getFlavor());
        bodyParams.put("appFlag", CommonConfig.getInstance().getRemoteConfigAppFlag());

        HttpUtil.post(CommonConfig.getInstance().getRemoteConfigUrl(),
                1000, commonParams, bodyParams, new HttpUtil.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtil.e(TAG, response);

                        // A response whose code is not 200 leaves any earlier stored config in
                        // place and is not parsed.
                        if (JsonUtil.remoteConfigResponseOk(response)) {
                            SPUtil.putString(REMOTE_CONFIG, response);

                            initConfig(CommonConfig.getInstance().getContext());
                        }

                        initSdk(CommonConfig.getInstance().getContext());

                        sendHandleAdLogicBroadcast();
                    }

                    @Override
                    public void onError() {
                        // No config is parsed on error; the ad SDK starts with whatever
                        // CommonConfig already holds.
                        initSdk(CommonConfig.getInstance().getContext());
                        sendHandleAdLogicBroadcast();
                    }
                });

    }

    public static boolean hasRemoteConfig() {
        return !TextUtils.isEmpty(SPUtil.getString(REMOTE_CONFIG));
    }

    /**
     * With a stored remote config, the asset text is loaded into JsonUtil first so its prices
     * apply before the remote values and failures are tagged as remote. Without one, the asset
     * itself is parsed, and localConfigJsonString is not set here.
     */
    public static void initConfig(Application context) {
        if (hasRemoteConfig()) {
            JsonUtil.setLocalConfigJsonString(readLocalConfigJsonFile(context.getAssets()));
            JsonUtil.parseConfig(SPUtil.getString(REMOTE_CONFIG));

        } else {
            JsonUtil.parseConfig(readLocalConfigJsonFile(context.getAssets()));
        }
    }

    public static void initSdk(Application context) {
        AdManager.getInstance().initAdSdk(context);
    }

    @Deprecated
    public static void parseLocalJsonFile(AssetManager assetManager) {
        if (null == assetManager) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = assetManager.open("defaultConfig.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "未发现本地默认配置json文件\"defaultConfig.json\"");
        }
        JsonUtil.parseConfig(sb.toString());
    }

    /**
     * Returns the asset's lines joined without separators, or "" when assetManager is null. If
     * reading fails, whatever was read before the failure is returned.
     */
    public static String readLocalConfigJsonFile(AssetManager assetManager) {
        if (null == assetManager) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = assetManager.open("defaultConfig.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "未发现本地默认配置json文件\"defaultConfig.json\"");
        }
        LogUtil.e("mx", "string---" + sb.toString());
        return sb.toString();
    }

    /**
     * Sends an implicit broadcast with this action; receivers registered for it elsewhere react to
     * it.
     */
    public static void sendHandleAdLogicBroadcast() {
        Intent intent = new Intent("com.wm.ad.splash.adlogic");
        CommonConfig.getInstance().getContext().sendBroadcast(intent);
    }


    /**
     * Same request as getRemoteConfig, but num only labels the log lines. Here a stored config is
     * parsed on both success and error, and the ad SDK is not started and no broadcast is sent.
     */
    public static void testGetRemoteConfig(final int num) {
        if (!AppInfoUtil.isMainProcess()) {
            return;
        }


        String requestId = UUID.randomUUID().toString();
        String requestToken = MD5Util.md5Encrypt("k" + requestId + "5");

        Map<String, String> commonParams = new HashMap<>(4);
        commonParams.put("request_id", requestId);
        commonParams.put("request_token", requestToken);
        commonParams.put("oaid", CommonConfig.getInstance().getOaid());
        commonParams.put("phone_type", Build.MODEL);

        Map<String, String> bodyParams = new HashMap<>(2);
        bodyParams.put("marketFlag", CommonConfig.getInstance().getFlavor());
        bodyParams.put("appFlag", CommonConfig.getInstance().getRemoteConfigAppFlag());

        HttpUtil.post(CommonConfig.getInstance().getRemoteConfigUrl(),
                1000, commonParams, bodyParams, new HttpUtil.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtil.remoteConfigResponseOk(response)) {
                            LogUtil.e(TAG, num + "次 --- 200 ok");
                            SPUtil.putString(REMOTE_CONFIG, response);
                        }
                        if (hasRemoteConfig()) {
                            JsonUtil.parseConfig(SPUtil.getString(REMOTE_CONFIG));
                        }
                    }

                    @Override
                    public void onError() {
                        LogUtil.e(TAG, num + "次 --- on error");

                        // 之前保存过远程配置时，使用保存的配置
                        if (hasRemoteConfig()) {
                            JsonUtil.parseConfig(SPUtil.getString(REMOTE_CONFIG));
                        }
                    }
                });

    }
}
