/*
 * Sends JSON POST requests with HttpURLConnection on a new thread per call and reports back
 * through a handler on the main looper. post turns the body map into a JSON object string and
 * passes it to request, which NetUtil also calls with its own serialized params. request writes
 * the string as UTF-8 and reads the response only on status 200. It then posts one outcome
 * callback after onStart. A null callback is allowed and is skipped.
 */
package com.wm.common.util;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON POST on a worker thread; the callback runs on the main thread. The header map goes out as
 * request headers and the body map as one JSON object.
 */
public final class HttpUtil {
    private static final String TAG = HttpUtil.class.getSimpleName();

    /**
     * Bound to the main looper, so every callback runs on the UI thread, whatever thread called
     * post.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private HttpUtil() {
    }

    public static void post(String requestUrl, int timeout, Map<String, String> header, Map<String, String> body, Callback callback) {
        // A null body map becomes an empty string, so the request sends no body bytes while still
        // declaring JSON.
        String json = body == null ? "" : new JSONObject(body).toString();
        request(requestUrl, timeout, header, json, callback);
    }

    /**
     * onStart is posted first, then exactly one onSuccess (status 200, the body as text) or onError.
     */
    static void request(final String requestUrl, final int timeout, final Map<String, String> header, final String body, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onStart is posted from the worker before the connection opens. Because both
                // posts go from one thread to one handler, the main thread always sees onStart
                // before the outcome.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
                HttpURLConnection connection = null;
                String result = null;
                try {
                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // The same value, in milliseconds, bounds both connecting and each read;
                    // NetUtil passes 8000.
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    if (header != null) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            connection.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // addRequestProperty adds a value, so a Content-Type given in the caller's
                    // headers is joined by this one rather than replaced.
                    connection.addRequestProperty("Content-Type", "application/json;charset=utf-8");
                    Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
                    writer.write(body);
                    writer.close();
                    if (connection.getResponseCode() == 200) {
                        StringBuilder response = new StringBuilder();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine strips line breaks, so a body spread over several lines
                            // comes back joined with no newlines.
                            response.append(line);
                        }
                        reader.close();
                        result = response.toString();
                    } else {
                        // Any status other than 200, including other 2xx codes, leaves result null
                        // and so ends in onError.
                        LogUtil.e(TAG, url.getPath() + " answered " + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    // Exceptions such as a malformed address, a refused connection or a timeout
                    // are logged here and also end in onError.
                    LogUtil.e(TAG, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final String response = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // Only null selects onError, so a 200 reply with an empty body gives
                        // onSuccess with "".
                        if (response != null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    /** Methods run on the main thread. */
    public interface Callback {
        void onStart();

        void onSuccess(String response);

        void onError();
    }
}
