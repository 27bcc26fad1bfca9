package com.wm.common.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON POST of a parameter map, on HttpUtil's worker thread; the callback runs on the main thread.
 */
public final class NetUtil {
    private NetUtil() {
    }

    /**
     * onError gets the address without its query, which may carry a token.
     */
    public static void post(final String requestUrl, Map<String, String> header, Map<String, Object> params, final Callback callback) {
        String json = params == null ? "" : new JSONObject(params).toString();
        HttpUtil.request(requestUrl, 8000, header, json, new HttpUtil.Callback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    int query = requestUrl.indexOf('?');
                    callback.onError(query < 0 ? requestUrl : requestUrl.substring(0, query));
                }
            }
        });
    }

    /** Methods run on the main thread. */
    public interface Callback {
        void onStart();

        void onSuccess(String response);

        void onError(String errUrl);
    }
}
