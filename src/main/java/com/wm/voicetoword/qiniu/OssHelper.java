package com.wm.voicetoword.qiniu;

import android.net.Uri;
import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;
import com.wm.voicetoword.App;
import com.wm.voicetoword.R;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Puts audio files into the cloud bucket, so that the transcription service can fetch them by
 * key, and deletes them again. Bucket and keys are settings (string resources); App sets the two
 * hosts from the settings.
 */
public class OssHelper {
    private static final String TAG = "OssHelper";

    /** Upload host, for example "https://upload.qiniup.com". */
    public static String UPLOAD_HOST;
    /** Bucket management host, for example "https://rs.qiniu.com". */
    public static String RS_HOST;

    /**
     * Uploads file under key. handler hears the result on the main thread;
     * options may be null.
     */
    public static void asyncUpload(File file, String key, UpCompletionHandler handler, UploadOptions options) {
        Uri host = Uri.parse(UPLOAD_HOST);
        Configuration config = new Configuration.Builder()
                .zone(new FixedZone(new String[]{host.getEncodedAuthority()}))
                .useHttps("https".equals(host.getScheme()))
                .build();
        new UploadManager(config).put(file, key, uploadToken(key), handler, options);
    }

    /**
     * Deletes the object under key, on a worker thread. The outcome is only logged.
     */
    public static void delete(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String path = "/delete/" + UrlSafeBase64.encodeToString(setting(R.string.qiniu_bucket) + ":" + key);
                    String sign = UrlSafeBase64.encodeToString(hmacSha1(path + "\n"));
                    connection = (HttpURLConnection) new URL(RS_HOST + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Authorization", "QBox " + setting(R.string.qiniu_access_key) + ":" + sign);
                    Log.i(TAG, "delete " + key + ": " + connection.getResponseCode());
                } catch (Exception e) {
                    Log.e(TAG, "delete " + key + ": " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * An upload token for bucket:key, valid for one hour: access key, signature of the encoded
     * policy, encoded policy.
     */
    private static String uploadToken(String key) {
        try {
            JSONObject policy = new JSONObject();
            policy.put("scope", setting(R.string.qiniu_bucket) + ":" + key);
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encodedPolicy = UrlSafeBase64.encodeToString(policy.toString());
            return setting(R.string.qiniu_access_key) + ":" + UrlSafeBase64.encodeToString(hmacSha1(encodedPolicy)) + ":" + encodedPolicy;
        } catch (Exception e) {
            Log.e(TAG, "uploadToken: " + e.getMessage());
            return null;
        }
    }

    private static byte[] hmacSha1(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(setting(R.string.qiniu_secret_key).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String setting(int id) {
        return App.getContext().getString(id);
    }
}
