package com.wm.voicetoword.voicetoword;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the speech cloud's access token (OAuth client credentials). Blocking: call it off the
 * main thread.
 */
public class AuthService {
    private static final String TAG = "AuthService";

    /** The token endpoint; App sets it from the speech_auth_url setting. */
    public static String TOKEN_URL;

    /**
     * Returns the access_token of the answer, or null when the request or the answer fails.
     */
    public static String getAuth(String apiKey, String secretKey) {
        HttpURLConnection connection = null;
        try {
            String url = TOKEN_URL
                    + "?grant_type=client_credentials"
                    + "&client_id=" + URLEncoder.encode(apiKey, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(secretKey, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (connection.getResponseCode() != 200) {
                Log.e(TAG, "getAuth: status " + connection.getResponseCode());
                return null;
            }
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            String token = new JSONObject(result.toString()).optString("access_token", null);
            return token == null || token.isEmpty() ? null : token;
        } catch (Exception e) {
            Log.e(TAG, "getAuth: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
