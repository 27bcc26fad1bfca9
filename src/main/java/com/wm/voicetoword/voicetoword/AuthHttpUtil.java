/*
 * Sends HTTP requests on a fresh background thread and reports the outcome through a three-method
 * Callback delivered via a shared Handler. get and post forward to request, which uses an 8000 ms
 * timeout unless the timeout overload of post is used. For POST the list body is written as a JSON
 * object holding a task_ids array. The reply is read only on status 200 and passed to onSuccess as
 * one string, while another status or a caught exception ends in onError. onStart is posted before
 * the connection opens.
 */
package com.wm.voicetoword.voicetoword;

import android.os.Handler;

import com.wm.common.CommonConfig;
import com.wm.common.util.AppInfoUtil;
import com.wm.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起能力调用
 */
public final class AuthHttpUtil {

    private static final String TAG = AuthHttpUtil.class.getSimpleName();

    private static final String GET = "GET";
    private static final String POST = "POST";

    /**
     * Created when the class is first initialized, so it binds to that thread's Looper. Every
     * callback in this class is posted to that thread, not run on the worker thread.
     */
    private static final Handler handler = new Handler();

    private AuthHttpUtil() {
    }

    /**
     * get请求
     *
     * @param requestUrl 请求地址
     * @param header     请求的header数据
     * @param callback   请求回调
     */
    public static void get(String requestUrl, Map<String, String> header, Callback callback) {
        request(requestUrl, GET, header, null, callback);
    }

    /**
     * post请求
     *
     * @param requestUrl 请求地址
     * @param header     请求的header数据
     * @param body       请求的body数据
     * @param callback   请求回调
     */
    public static void post(String requestUrl, Map<String, String> header, List<String> body, Callback callback) {
        request(requestUrl, POST, header, body, callback);
    }

    public static void post(String requestUrl, int timeout, Map<String, String> header, List<String> body, Callback callback) {
        request(requestUrl, timeout, POST, header, body, callback);
    }

    /**
     * http请求
     *
     * @param requestUrl 请求地址
     * @param method     请求方式
     * @param header     请求的header数据
     * @param body       请求的body数据
     * @param callback   请求回调
     */

    private static void request(String requestUrl, String method, Map<String, String> header, List<String> body, Callback callback) {
        // Default used by get and the shorter post: 8000 ms, applied separately to connecting and
        // to reading.
        request(requestUrl, 8000, method, header, body, callback);
    }

    private static void request(final String requestUrl, final int timeout, final String method, final Map<String, String> header, final List<String> body, final Callback callback) {
        // Filled on the worker thread and read only by the success runnable, which is posted after
        // the last line is appended.
        final StringBuilder response = new StringBuilder();
        // One new thread per call, so the network work stays off the caller's thread and several
        // calls may run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called, so onStart runs on the handler's thread and may run
                // after the connection below has already started.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(requestUrl);
                    // the query carries the access token, so only host and path are logged
                    LogUtil.e(TAG, url.getHost() + url.getPath());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod(method);
                    if (POST.equals(method)) {
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        // Caller headers are added only in this POST branch, so a GET sends none
                        // of them.
                        if (header != null) {
                            for (String s : header.keySet()) {
                                connection.addRequestProperty(s, header.get(s));
                            }
                        }
                        connection.addRequestProperty("Content-Type", "application/json;charset=utf-8");
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("versioncode", AppInfoUtil.getVersionCode());
                            jsonObject.put("packagename", AppInfoUtil.getPackageName());
                            jsonObject.put("flavorName", CommonConfig.getInstance().getFlavor());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e("SBI-->", e.getMessage());
                        }
                        // Example: a body of [t1] is written as {"task_ids":["t1"]}. A null body
                        // gives an empty string, so nothing is written.
                        String s = createParamsJson(body);
                        LogUtil.e(TAG, s);
                        writer.write(s);
                        // Closing flushes the whole body before getResponseCode asks for the
                        // reply.
                        writer.close();

                    }

                    // Only exactly 200 counts as success. Any other status, even another 2xx code,
                    // is logged and ends in onError.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        // readLine drops line breaks, so a multi-line reply reaches onSuccess
                        // joined into one line.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(response.toString());
                                }
                            }
                        });
                    } else
                    {
                        LogUtil.e("SBI-->","connection.getResponseCode()="+connection.getResponseCode());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(callback!=null)
                                {
                                    callback.onError();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Malformed URLs, timeouts and I/O failures while sending or reading all land
                    // here and are reported as onError on the handler's thread.
                    e.printStackTrace();
                    LogUtil.e("SBI-->",e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)
                            {
                                callback.onError();
                            }
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // Runs on every path. The reader exists only after a 200 reply, and the
                    // connection is released whenever it was opened.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Wraps the list in a JSON array under task_ids, keeping the list order.
     */
    private static String createParamsJson(List<String> body) {
        if (body == null) {
            return "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray array = new JSONArray(body);
                jsonObject.putOpt("task_ids", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    /**
     * Each method here is invoked through the Handler's thread by this class, never on the worker
     * thread.
     */
    public interface Callback {
        void onStart();

        void onSuccess(String result);

        void onError();
    }

}
